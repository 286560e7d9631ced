/*
 * Reads and writes CollectAction as a two-element structure: a required Int materialDeliveryId
 * followed by a required Boolean isCollection. The file-level suppression lets the code call
 * internal library members such as throwMissingFieldException. The descriptor fixes the element
 * names and the indices 0 and 1. Both deserialize and serialize address elements by those indices,
 * so all three must change together. deserialize fills locals and records each read in a bit mask.
 * It fails if either bit is missing, and only then sets the fields on a new instance.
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CollectActionSerializer : GeneratedSerializer<CollectAction> {
    /**
     * Both elements are marked non-optional, which is why deserialize rejects input that lacks
     * either one.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pellaren.deepdraw.model.CollectAction") {
        element("materialDeliveryId", Int.serializer().descriptor, isOptional = false)
        element("isCollection", Boolean.serializer().descriptor, isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Int.serializer(), Boolean.serializer())
    }

    override fun deserialize(decoder: Decoder): CollectAction {
        // One bit per element that was read from the input
        var bitMask0: Int
        var materialDeliveryId = 0
        var isCollection = false
        val inputWrapper = decoder.beginStructure(descriptor)
        if (inputWrapper.decodeSequentially()) {
            materialDeliveryId = inputWrapper.decodeIntElement(descriptor, 0)
            isCollection = inputWrapper.decodeBooleanElement(descriptor, 1)
            // A sequential decoder supplies every element in declared order, so both bits are set
            // at once: 0b11 is 3.
            bitMask0 = 3
        } else {
            var done = false
            bitMask0 = 0
            while (!done) {
                // Indices follow descriptor order. Any index other than 0, 1 or DECODE_DONE, such
                // as a name the descriptor lacks, ends in UnknownFieldException.
                val index = inputWrapper.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        materialDeliveryId = inputWrapper.decodeIntElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0b1
                    }
                    1 -> {
                        isCollection = inputWrapper.decodeBooleanElement(descriptor, 1)
                        bitMask0 = bitMask0 or 0b10
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        inputWrapper.endStructure(descriptor)
        // Both elements are required
        if (3 != bitMask0 and 3) throwMissingFieldException(bitMask0, 3, descriptor)
        // Fields are assigned after the no-argument constructor runs, so CollectAction needs that
        // constructor and mutable fields for this to compile.
        return CollectAction().also {
            it.materialDeliveryId = materialDeliveryId
            it.isCollection = isCollection
        }
    }

    /**
     * No default check is made here: both elements are written for every value, which matches
     * their non-optional status.
     */
    override fun serialize(encoder: Encoder, value: CollectAction) {
        val outputWrapper = encoder.beginStructure(descriptor)
        outputWrapper.encodeIntElement(descriptor, 0, value.materialDeliveryId)
        outputWrapper.encodeBooleanElement(descriptor, 1, value.isCollection)
        outputWrapper.endStructure(descriptor)
    }
}
