/*
 * Decodes JSON into QuranRef, picking the concrete deserializer from each element's content
 * instead of a class discriminator.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement

object QuranRefSerializer : JsonContentPolymorphicSerializer<QuranRef>(QuranRef::class) {
    /**
     * The choice is left wholly to getSerializer.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<QuranRef> =
        getSerializer(element)
}
