/*
 * Supplies a fixed log line announcing that memorization stats calculation is starting.
 */
package ai.zenvovo.shared.session

object SessionManagerMemorizationStatsStartLog : () -> String {
    override fun invoke() = "\ud83e\udde0 Calculating memorization stats..."
}
