/*
 * Builds an exception whose message is JSON text: the message and data map encoded as an
 * ExceptionPayload with the shared json instance.
 */
package ai.zenvovo.shared.app

import ai.zenvovo.shared.wird.json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class JsonException(message: String, data: Map<String, Any?> = emptyMap()) : Exception(
    json.encodeToString(
        ExceptionPayload.serializer(), ExceptionPayload(
            message,
            JsonObject(data.mapValues {
                /**
                 * Non-string, non-number, non-boolean values, null included, become strings via
                 * toString(), so null becomes "null".
                 */
                when (val value = it.value) {
                    is String -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    is Boolean -> JsonPrimitive(value)
                    else -> JsonPrimitive(value.toString())
                }
            })
        )
    )
)
