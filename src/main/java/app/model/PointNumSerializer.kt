/*
 * Reads and writes PointNum as one optional Int element, points, that defaults to 0. deserialize
 * uses a one-bit mask to track whether points was read, then sets it on an instance made by the
 * no-argument constructor. serialize leaves out a zero count unless the format asks for defaults.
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
object PointNumSerializer : GeneratedSerializer<PointNum> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pellaren.deepdraw.model.PointNum") { element("points", Int.serializer().descriptor, isOptional = true) }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Int.serializer())
    }

    override fun deserialize(decoder: Decoder): PointNum {
        // One bit per element that was read from the input
        var bitMask0: Int
        var points = 0
        val inputWrapper = decoder.beginStructure(descriptor)
        if (inputWrapper.decodeSequentially()) {
            points = inputWrapper.decodeIntElement(descriptor, 0)
            // A sequential decoder always supplies the single element, so bit 0 is set directly.
            bitMask0 = 1
        } else {
            var done = false
            bitMask0 = 0
            while (!done) {
                // Any index other than 0 or DECODE_DONE throws UnknownFieldException.
                val index = inputWrapper.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        points = inputWrapper.decodeIntElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0b1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        inputWrapper.endStructure(descriptor)
        // When points was absent, both branches yield 0, because the local starts at 0. The mask
        // only decides which branch does the assignment.
        return PointNum().apply {
            if (bitMask0 and 0b1 == 0) {
                this.points = 0
            } else {
                this.points = points
            }
        }
    }

    override fun serialize(encoder: Encoder, value: PointNum) {
        val outputWrapper = encoder.beginStructure(descriptor)
        // As a round trip, points 5 is written and read back as 5. Points 0 is omitted by default
        // and read back as 0 from the missing bit.
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 0) || value.points != 0) {
            outputWrapper.encodeIntElement(descriptor, 0, value.points)
        }
        outputWrapper.endStructure(descriptor)
    }
}
