/*
 * Binds a nullable sync time, then a variable number of ids, then an update time, in that order.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class UpdateSyncedAtBind(
    private val syncedAt: Long?,
    private val ids: Collection<String>,
    private val updatedAt: Long,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(execute: SqlPreparedStatement) {
        var index = 0
        execute.bindLong(index++, syncedAt)
        // Each id takes its own slot, so three ids fill indexes 1 to 3 and updatedAt lands at 4.
        ids.forEach { execute.bindString(index++, it) }
        execute.bindLong(index++, updatedAt)
    }
}
