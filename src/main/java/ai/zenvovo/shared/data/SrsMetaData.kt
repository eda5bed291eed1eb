/*
 * Holds one metadata row as an immutable value, with a nested Adapter that groups the SQLDelight
 * column adapters for its three Int fields.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.ColumnAdapter

data class SrsMetaData(
    val scope: String,
    val schemaVersion: Int,
    val algorithmVersion: String,
    val settingsHash: String,
    val memorizedAyahsHash: String,
    val rememorizeLogHash: String,
    val rememorizeLogSource: String,
    val timezoneId: String,
    val sessionsCount: Int,
    val sessionsMaxUpdatedAt: Long,
    val sessionsMaxStartedAt: Long,
    val sessionsBoundaryId: String?,
    val maxDate: String?,
    val rememorizeLogLength: Int,
    val createdAt: Long,
    val updatedAt: Long,
    val status: String
) {
    /**
     * Pairs with schemaVersion, sessionsCount and rememorizeLogLength: each ColumnAdapter<Int,
     * Long> encodes the Int field as a Long column and decodes it back.
     */
    class Adapter(
        val schemaVersionAdapter: ColumnAdapter<Int, Long>,
        val sessionsCountAdapter: ColumnAdapter<Int, Long>,
        val rememorizeLogLengthAdapter: ColumnAdapter<Int, Long>
    )
}
