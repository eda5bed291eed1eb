/*
 * Supplies a fixed log line announcing that badge calculation is starting.
 */
package ai.zenvovo.shared.session

object SessionManagerBadgesStartLog : () -> String {
    override fun invoke() = "\ud83c\udfc5 Calculating badges..."
}
