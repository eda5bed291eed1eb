/*
 * Writes an fsrs Rating as its integer value and reads it back by finding the entry with that
 * value, so a stored rating is a plain int.
 */
package ai.zenvovo.shared.srs

import fsrs.Rating
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object RatingAsIntSerializer : KSerializer<Rating> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("fsrs.Rating", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Rating) {
        encoder.encodeInt(value.value)
    }

    override fun deserialize(decoder: Decoder): Rating {
        val intValue = decoder.decodeInt()
        // If no entry has the decoded value, first throws NoSuchElementException and decoding
        // fails.
        return Rating.entries.first { rating -> rating.value == intValue }
    }
}
