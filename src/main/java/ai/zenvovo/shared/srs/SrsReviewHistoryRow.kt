/*
 * Holds one stored review: its reviewAt time plus card and log as JSON text.
 */
package ai.zenvovo.shared.srs

data class SrsReviewHistoryRow(
    val reviewAt: Long,
    val cardJson: String,
    val logJson: String,
)
