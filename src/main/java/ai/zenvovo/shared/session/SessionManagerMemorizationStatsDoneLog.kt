/*
 * Supplies a fixed log line saying memorization stats have been calculated.
 */
package ai.zenvovo.shared.session

object SessionManagerMemorizationStatsDoneLog : () -> String {
    override fun invoke() = "\ud83e\udde0 Calculated memorization stats"
}
