/*
 * Builds a log line reporting how many badges were earned, taken from the list's size.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.badge.Badge

class SessionManagerBadgesDoneLog(
    private val earnedBadges: List<Badge>
) : () -> String {
    override fun invoke() = "\ud83c\udfc5 Calculated badges: ${earnedBadges.size}"
}
