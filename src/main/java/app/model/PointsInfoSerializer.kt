/*
 * Reads and writes PointsInfo as a structure with one optional element, list. The serializer for
 * list comes from the companion's lazy array, so the PointBean list serializer is built only when
 * first requested. On input, a missing list becomes a new empty ArrayList. On output, an empty
 * list is left out unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object PointsInfoSerializer : GeneratedSerializer<PointsInfo> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pellaren.deepdraw.model.PointsInfo") {
        // Reading value here forces the lazy serializer as soon as this object is initialized.
        element("list", PointsInfo.lazySerializers[0].value.descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(PointsInfo.lazySerializers[0].value)
    }

    override fun deserialize(decoder: Decoder): PointsInfo {
        // One bit per element that was read from the input
        var bitMask0: Int
        var list: ArrayList<Any>? = null
        val inputWrapper = decoder.beginStructure(descriptor)
        if (inputWrapper.decodeSequentially()) {
            // The decoded list is cast to the field's ArrayList<Any>? type before being stored.
            list = inputWrapper.decodeSerializableElement(descriptor, 0, PointsInfo.lazySerializers[0].value) as ArrayList<Any>?
            bitMask0 = 1
        } else {
            var done = false
            bitMask0 = 0
            while (!done) {
                val index = inputWrapper.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        // The list read so far is passed as the previous value, so a format may
                        // merge a repeated key into it.
                        list = inputWrapper.decodeSerializableElement(descriptor, 0, PointsInfo.lazySerializers[0].value, list) as ArrayList<Any>?
                        bitMask0 = bitMask0 or 0b1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        inputWrapper.endStructure(descriptor)
        // A clear bit 0 means the input had no list, so the field gets a new empty ArrayList, the
        // same value the constructor default gives.
        return PointsInfo().apply {
            if (bitMask0 and 0b1 == 0) {
                this.list = arrayListOf<Any>()
            } else {
                this.list = list as ArrayList<Any>
            }
        }
    }

    override fun serialize(encoder: Encoder, obj: PointsInfo) {
        val outputWrapper = encoder.beginStructure(descriptor)
        // != compares contents, so any empty list counts as the default. With [] and no default
        // encoding the element is omitted, while a list with one PointBean is always written.
        if (outputWrapper.shouldEncodeElementDefault(descriptor, 0) || obj.list != arrayListOf<Any>()) {
            outputWrapper.encodeSerializableElement(descriptor, 0, PointsInfo.lazySerializers[0].value, obj.list)
        }
        outputWrapper.endStructure(descriptor)
    }
}
