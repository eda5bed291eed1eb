/*
 * Lets kotlinx.serialization store an FSRS State as its integer value, and reads it back by
 * finding the entry with that value.
 */
package ai.zenvovo.shared.srs

import fsrs.State

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Custom serializer for [State] that encodes/decodes as its integer [State.value].
 */
object StateAsIntSerializer : KSerializer<State> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("fsrs.State", PrimitiveKind.INT)
    override fun serialize(encoder: Encoder, value: State) = encoder.encodeInt(value.value)
    override fun deserialize(decoder: Decoder): State {
        val decodeInt = decoder.decodeInt()
        // first throws NoSuchElementException if no State entry has the decoded value.
        return State.entries.first { it.value == decodeInt }
    }
}
