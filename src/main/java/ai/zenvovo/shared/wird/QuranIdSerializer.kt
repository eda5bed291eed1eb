/*
 * Does the same content-based dispatch for QuranId alone: the JSON element's shape decides which
 * deserializer runs.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

internal object QuranIdSerializer :
    JsonContentPolymorphicSerializer<QuranId>(QuranId::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<QuranId> {
        // The raw element goes to getSerializer unchanged.
        return getSerializer(element)
    }
}
