/*
 * Binds the update time, end time and session id into a prepared update statement.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlPreparedStatement

class UpdateSessionEndTimeByIdBind(
    private val updatedAt: Long,
    private val endedAt: Long,
    private val id: String,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(execute: SqlPreparedStatement) {
        // Indexes start at zero and must follow the statement's placeholder order.
        execute.bindLong(0, updatedAt)
        execute.bindLong(1, endedAt)
        execute.bindString(2, id)
    }
}
