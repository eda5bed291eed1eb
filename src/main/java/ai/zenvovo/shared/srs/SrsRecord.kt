package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * A card after a review, with the log of that review.
 */
@Serializable
data class SrsRecord(
    val card: SrsRecordCard,
    val log: SrsRecordLog,
)
