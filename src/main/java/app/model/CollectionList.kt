package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * An absent list decodes to an empty one.
 */
@Serializable(with = CollectionListSerializer::class)
data class CollectionList(
    var list: ArrayList<Any> = arrayListOf()
) {
    /**
     * Elements are StoryItem works.
     */
    companion object {
        // Serializer of the list element, created on first use
        val lazySerializers: Array<Lazy<KSerializer<List<Any>>>> =
            arrayOf(lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(StoryItem.serializer()) as KSerializer<List<Any>> })
    }
}
