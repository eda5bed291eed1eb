/*
 * Serializable thresholds mapping an mpp score to a revision action, where lower scores lead to
 * ADVANCE.
 */
package ai.zenvovo.shared.revision

import kotlinx.serialization.Serializable

@Serializable
data class RevisionSettings(
    val advanceThreshold: Double = 2.0,
    val stayThreshold: Double = 4.0,
    val againThreshold: Double = 5.0,
    val requiredConsecutiveSuccesses: Int = 3,
    val baseCycleDays: Int = 7
) {
    /**
     * Bands are checked in order, so with defaults 3.0 gives STAY and a score equal to a threshold
     * takes the lower band.
     */
    fun getAction(mppScore: Double): RevisionAction = when {
        mppScore <= advanceThreshold -> RevisionAction.ADVANCE
        mppScore <= stayThreshold -> RevisionAction.STAY
        mppScore <= againThreshold -> RevisionAction.DROP
        else -> RevisionAction.AGAIN
    }
}
