package ai.zenvovo.shared.srs

/** A grade pending for an SRS record card. */
data class PendingReview(val grade: String, val card: SrsRecordCard)
