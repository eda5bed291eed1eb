/*
 * Serializable record pairing an error message with a JSON object of details.
 */
package ai.zenvovo.shared.app

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ExceptionPayload(
    val message: String,
    val data: JsonObject
)
