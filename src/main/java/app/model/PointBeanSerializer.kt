/*
 * Reads and writes PointBean as six optional elements: five strings that default to "" and an Int
 * points that defaults to 0. The descriptor fixes each element's index, and that index also picks
 * its bit in the presence mask (bit n is 1 shl n). deserialize reads whatever elements the input
 * holds, then passes either the decoded value or the constructor default for each one. serialize
 * writes an element only when it differs from that default or the format asks for defaults. Adding
 * or reordering a property therefore touches the descriptor, childSerializers, both mask checks
 * and serialize.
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
object PointBeanSerializer : GeneratedSerializer<PointBean> {
    /**
     * Element order here sets the indices 0 to 5 used in deserialize and serialize, and with them
     * the bit each element owns in the mask.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pellaren.deepdraw.model.PointBean") {
        element("actionType", String.serializer().descriptor, isOptional = true)
        element("actionName", String.serializer().descriptor, isOptional = true)
        element("activityType", String.serializer().descriptor, isOptional = true)
        element("activityName", String.serializer().descriptor, isOptional = true)
        element("points", Int.serializer().descriptor, isOptional = true)
        element("createTime", String.serializer().descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries follow descriptor order, with the Int serializer at index 4 for points.
        return arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer(), Int.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): PointBean {
        // One bit per element that was read from the input
        var bitMask0: Int
        // The strings start as null and points as 0 until read. The mask, not these starting
        // values, decides what reaches the constructor.
        var actionType: String? = null
        var actionName: String? = null
        var activityType: String? = null
        var activityName: String? = null
        var points = 0
        var createTime: String? = null
        val inputWrapper = decoder.beginStructure(descriptor)
        if (inputWrapper.decodeSequentially()) {
            actionType = inputWrapper.decodeStringElement(descriptor, 0)
            actionName = inputWrapper.decodeStringElement(descriptor, 1)
            activityType = inputWrapper.decodeStringElement(descriptor, 2)
            activityName = inputWrapper.decodeStringElement(descriptor, 3)
            points = inputWrapper.decodeIntElement(descriptor, 4)
            createTime = inputWrapper.decodeStringElement(descriptor, 5)
            // 63 is 0b111111, one bit for each of the six elements, since a sequential decoder
            // supplies all of them.
            bitMask0 = 63
        } else {
            var done = false
            bitMask0 = 0
            while (!done) {
                val index = inputWrapper.decodeElementIndex(descriptor)
                // Each case sets bit 1 shl index, so index 4 (points) sets 0b10000.
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        actionType = inputWrapper.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0b1
                    }
                    1 -> {
                        actionName = inputWrapper.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 0b10
                    }
                    2 -> {
                        activityType = inputWrapper.decodeStringElement(descriptor, 2)
                        bitMask0 = bitMask0 or 0b100
                    }
                    3 -> {
                        activityName = inputWrapper.decodeStringElement(descriptor, 3)
                        bitMask0 = bitMask0 or 0b1000
                    }
                    4 -> {
                        points = inputWrapper.decodeIntElement(descriptor, 4)
                        bitMask0 = bitMask0 or 0b10000
                    }
                    5 -> {
                        createTime = inputWrapper.decodeStringElement(descriptor, 5)
                        bitMask0 = bitMask0 or 0b100000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        inputWrapper.endStructure(descriptor)
        // Input with only points and createTime gives mask 0b110000. The four labels then take "",
        // while points and createTime keep their decoded values.
        return PointBean(
            if (bitMask0 and 0b1 == 0) { "" } else { actionType as String },
            if (bitMask0 and 0b10 == 0) { "" } else { actionName as String },
            if (bitMask0 and 0b100 == 0) { "" } else { activityType as String },
            if (bitMask0 and 0b1000 == 0) { "" } else { activityName as String },
            if (bitMask0 and 0b10000 == 0) { 0 } else { points },
            if (bitMask0 and 0b100000 == 0) { "" } else { createTime as String },
        )
    }

    override fun serialize(encoder: Encoder, value: PointBean) {
        val outputWrapper = encoder.beginStructure(descriptor)
        // Each element is written only if the format encodes defaults or the value differs from
        // the constructor default. A record with points 0 and all strings empty can come out as an
        // empty structure.
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 0) || value.actionType != "") {
            outputWrapper.encodeStringElement(descriptor, 0, value.actionType)
        }
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 1) || value.actionName != "") {
            outputWrapper.encodeStringElement(descriptor, 1, value.actionName)
        }
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 2) || value.activityType != "") {
            outputWrapper.encodeStringElement(descriptor, 2, value.activityType)
        }
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 3) || value.activityName != "") {
            outputWrapper.encodeStringElement(descriptor, 3, value.activityName)
        }
        // A points value of 0 counts as the default, so a zero count is absent from output unless
        // defaults are encoded. Decoding restores it as 0 either way.
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 4) || value.points != 0) {
            outputWrapper.encodeIntElement(descriptor, 4, value.points)
        }
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 5) || value.createTime != "") {
            outputWrapper.encodeStringElement(descriptor, 5, value.createTime)
        }
        outputWrapper.endStructure(descriptor)
    }
}
