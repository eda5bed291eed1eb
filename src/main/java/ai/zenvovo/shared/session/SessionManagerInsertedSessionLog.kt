/*
 * Supplies a fixed log line saying one session was stored in the database.
 */
package ai.zenvovo.shared.session

object SessionManagerInsertedSessionLog : () -> String {
    override fun invoke() = "\ud83d\udcbe Inserted session to db..."
}
