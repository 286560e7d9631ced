package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * An absent list decodes to an empty one.
 */
@Serializable(with = PointsInfoSerializer::class)
data class PointsInfo(
    var list: ArrayList<Any> = arrayListOf()
) {
    /**
     * Elements are PointBean records.
     */
    companion object {
        // Serializer of the list element, created on first use
        val lazySerializers: Array<Lazy<KSerializer<List<Any>>>> =
            arrayOf(lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(PointBean.serializer()) as KSerializer<List<Any>> })
    }
}
