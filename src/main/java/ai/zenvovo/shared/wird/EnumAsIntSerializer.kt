/*
 * Serializes an enum as a single Int, with the supplied lambdas doing the enum-to-number mapping
 * in each direction.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class EnumAsIntSerializer<T : Enum<*>>(
    serialName: String,
    val serialize: (T) -> Int,
    val deserialize: (Int) -> T,
) : KSerializer<T> {
    /**
     * The INT primitive kind makes formats encode the value as a plain number.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeInt(serialize.invoke(value))
    }

    override fun deserialize(decoder: Decoder): T {
        val value = decoder.decodeInt()
        // The deserialize lambda decides what happens for numbers with no matching enum.
        return deserialize.invoke(value)
    }
}
