package ai.zenvovo.shared.srs

import fsrs.Card
import fsrs.FSRSValidationError
import fsrs.RecordLog
import fsrs.RecordLogItem
import fsrs.Rating
import kotlinx.datetime.Instant

// Engine contract used by the scheduler.
interface SrsEngine {
    /** Retrievability of the card at `now`. */
    fun retrievability(card: Card, now: Instant): Double
    /** Apply a user rating at `now`; returns the scheduled next state. */
    fun next(card: Card, now: Instant, rating: Rating): RecordLogItem
    /** Scheduled next states for the card at `now`. */
    @Throws(FSRSValidationError::class)
    fun repeat(card: Card, now: Instant): RecordLog
    /** Reset to the new-card state. */
    fun forget(card: Card, now: Instant): RecordLogItem
}
