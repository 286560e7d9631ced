/*
 * Reads and writes ComplexStrategy as two optional elements. The String default falls back to "0"
 * when absent, and the StrategyEntry list special falls back to empty. Slot 0 of the companion's
 * serializers array is null because the string needs no lazy serializer, so every use takes slot 1
 * with !!. deserialize gathers both values and a presence mask before calling the constructor.
 * serialize omits each element that equals its default unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object ComplexStrategySerializer : GeneratedSerializer<ComplexStrategy> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pellaren.deepdraw.model.ComplexStrategy") {
        element("default", String.serializer().descriptor, isOptional = true)
        element("special", ComplexStrategy.serializers[1]!!.value.descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), ComplexStrategy.serializers[1]!!.value)
    }

    override fun deserialize(decoder: Decoder): ComplexStrategy {
        // One bit per element that was read from the input
        var bitMask0: Int
        // Nullable locals hold the values until the mask shows whether each was read. The casts at
        // construction rely on that mask, not on null checks.
        var default: String? = null
        var special: List<Any>? = null
        val inputWrapper = decoder.beginStructure(descriptor)
        if (inputWrapper.decodeSequentially()) {
            default = inputWrapper.decodeStringElement(descriptor, 0)
            special = inputWrapper.decodeSerializableElement(descriptor, 1, ComplexStrategy.serializers[1]!!.value)
            // A sequential decoder gives both elements in order, so the mask is set to 0b11
            // without per-element checks.
            bitMask0 = 3
        } else {
            var done = false
            bitMask0 = 0
            while (!done) {
                val index = inputWrapper.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        default = inputWrapper.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0b1
                    }
                    1 -> {
                        // The list read so far is passed as the previous value, so a format may
                        // merge a repeated key into it.
                        special = inputWrapper.decodeSerializableElement(descriptor, 1, ComplexStrategy.serializers[1]!!.value, special)
                        bitMask0 = bitMask0 or 0b10
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        inputWrapper.endStructure(descriptor)
        // Each argument checks its own bit. Input holding only special yields mask 0b10, so
        // default falls back to "0" while special keeps the decoded list.
        return ComplexStrategy(
            if (bitMask0 and 0b1 == 0) { "0" } else { default as String },
            if (bitMask0 and 0b10 == 0) { emptyList<Any>() } else { special as List<Any> },
        )
    }

    override fun serialize(encoder: Encoder, obj: ComplexStrategy) {
        val outputWrapper = encoder.beginStructure(descriptor)
        // A value whose default is "0" writes no default element unless the format encodes
        // defaults, while "1" is always written.
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 0) || obj.default != "0") {
            outputWrapper.encodeStringElement(descriptor, 0, obj.default)
        }
        // Comparison with emptyList() is by contents, so an empty special is skipped under the
        // same rule.
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 1) || obj.special != emptyList<Any>()) {
            outputWrapper.encodeSerializableElement(descriptor, 1, ComplexStrategy.serializers[1]!!.value, obj.special)
        }
        outputWrapper.endStructure(descriptor)
    }
}
