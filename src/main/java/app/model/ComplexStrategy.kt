package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * default falls back to "0", not to an empty string. special falls back to an empty list.
 */
@Serializable(with = ComplexStrategySerializer::class)
data class ComplexStrategy(
    val default: String = "0", 
    val special: List<Any> = emptyList()
) {
    /**
     * Slot 1 is read with !!, so it must stay non-null and keep matching the special element.
     */
    companion object {
        // Element serializers by index, created on first use; the string element needs none
        val serializers: Array<Lazy<KSerializer<List<Any>>>?> =
            arrayOf(null, lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(StrategyEntry.serializer()) as KSerializer<List<Any>> })
    }
}
