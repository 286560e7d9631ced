package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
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
     * Elements are serialized polymorphically, so each element's runtime class must be registered
     * with the format.
     */
    companion object {
        // Serializer of the list element, created on first use
        val lazySerializers: Array<Lazy<KSerializer<List<Any>>>> =
            arrayOf(lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(PolymorphicSerializer(Any::class)) })
    }
}
