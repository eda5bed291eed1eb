/*
 * Holds one record as an immutable serializable value, keeping settings and state as untyped JSON
 * objects.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The generated serializer accepts any object shape for settings and state, so code reading them
 * must check their keys.
 */
@Serializable
data class SpotTest(
    val id: String,
    val groupId: String,
    val settings: JsonObject,
    val state: JsonObject,
    val score: Double,
    val roundScores: List<Boolean>,
    val createdAt: Long,
    val startedAt: Long,
    val endedAt: Long,
    val updatedAt: Long,
    val date: String,
    val version: String
)
