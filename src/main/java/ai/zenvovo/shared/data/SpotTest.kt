/*
 * Holds one spot test record, with JSON settings and state, per-round boolean results and
 * timestamps, plus the column adapters that store those non-primitive fields as strings.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.ColumnAdapter
import kotlinx.serialization.json.JsonObject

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
    val version: String,
    val syncedAt: Long?,
) {
    /**
     * Each adapter converts one field to and from a String column, and all three are required.
     */
    class Adapter(
        val settingsAdapter: ColumnAdapter<JsonObject, String>,
        val stateAdapter: ColumnAdapter<JsonObject, String>,
        val roundScoresAdapter: ColumnAdapter<List<Boolean>, String>,
    )
}
