/*
 * Supplies a fixed log line saying wirds were stored in the database.
 */
package ai.zenvovo.shared.session

object SessionManagerInsertedWirdsLog : () -> String {
    override fun invoke() = "\ud83d\udcbe Inserted wirds to db..."

}
