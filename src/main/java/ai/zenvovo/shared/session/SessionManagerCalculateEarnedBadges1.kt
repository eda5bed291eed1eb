package ai.zenvovo.shared.session

/**
 * Fixed log text for the start of badge calculation; takes no state.
 */
object SessionManagerCalculateEarnedBadges1 : () -> String {
    override fun invoke() = "\ud83c\udfc5 Calculating badges..."
}
