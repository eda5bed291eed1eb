/*
 * One serializable revision record, storing the settings in force alongside the action taken.
 */
package ai.zenvovo.shared.revision

import kotlinx.serialization.Serializable

@Serializable
data class SurahRevisionEntry(
    val date: String,
    val mppScore: Double,
    val action: RevisionAction,
    val settings: RevisionSettings,
    val originalNextReviewDate: Long = 0L
) {
    /**
     * Only ADVANCE counts, and STAY does not.
     */
    val wasSuccessful: Boolean get() = action == RevisionAction.ADVANCE
}
