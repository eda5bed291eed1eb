/*
 * Picks a concrete deserializer for QuranIdOrRange from the shape of each parsed JSON element,
 * before that element is decoded.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

internal object QuranIdOrRangeSerializer :
    JsonContentPolymorphicSerializer<QuranIdOrRange>(QuranIdOrRange::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<QuranIdOrRange> {
        // The choice rests wholly on getSerializer, given the raw element.
        return getSerializer(element)
    }
}
