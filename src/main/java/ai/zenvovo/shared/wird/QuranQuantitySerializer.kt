/*
 * Decodes JSON into the matching QuranQuantity subtype by reading the object's "type" string. Each
 * recognised value maps to that subtype's generated serializer. Matching is exact and
 * case-sensitive.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@OptIn(ExperimentalSerializationApi::class)
object QuranQuantitySerializer :
    JsonContentPolymorphicSerializer<QuranQuantity>(QuranQuantity::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<QuranQuantity> {
        // A missing "type" key gives null and falls to the else branch, throwing "Unknown type:
        // null". A non-object element, or a "type" that is not a primitive, makes jsonObject or
        // jsonPrimitive throw first.
        return when (val type = element.jsonObject["type"]?.jsonPrimitive?.content) {
            "Minutes" -> QuranQuantity.Minutes.serializer()
            "AnyAmount" -> QuranQuantity.AnyAmount.serializer()
            "AllOf" -> QuranQuantity.AllOf.serializer()
            "Portion" -> QuranQuantity.Portion.serializer()
            else -> throw Exception("Unknown type: $type")
        }
    }
}
