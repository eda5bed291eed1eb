/*
 * Adapts SrsEngine calls to the legacy FSRS scheduler. Each method converts the incoming card, and
 * the rating if there is one, to legacy types. It then calls the scheduler, casts the untyped
 * result and converts it back.
 */
package ai.zenvovo.shared.srs

import fsrs.Card
import fsrs.Rating
import fsrs.RecordLog
import fsrs.RecordLogItem

import fsrslegacy.FSRS
import fsrslegacy.IPreview

import kotlinx.datetime.Instant

/**
 * [SrsEngine] backed by the legacy `fsrslegacy` FSRS implementation; cards,
 * ratings and records are converted at the boundary.
 */
class LegacyFsrsEngine(
    private val fsrs: FSRS,
) : SrsEngine {
    override fun next(
        card: Card,
        now: Instant,
        rating: Rating,
    ): RecordLogItem =
        fromLegacyRecord(fsrs.next(toLegacyCard(card), now, toLegacyRating(rating)) as fsrslegacy.RecordLogItem)

    override fun repeat(
        card: Card,
        now: Instant,
    ): RecordLog {
        val preview = fsrs.repeat(toLegacyCard(card), now) as IPreview
        // The four results are passed by position in Again, Hard, Good, Easy order, so this order
        // must match RecordLog's parameters.
        return RecordLog(
            repeatGraded(preview, fsrslegacy.Rating.Again),
            repeatGraded(preview, fsrslegacy.Rating.Hard),
            repeatGraded(preview, fsrslegacy.Rating.Good),
            repeatGraded(preview, fsrslegacy.Rating.Easy),
        )
    }

    /**
     * Takes one rating's entry from the shared preview and converts it, so repeat asks the
     * scheduler only once.
     */
    private fun repeatGraded(
        preview: IPreview,
        rating: fsrslegacy.Rating,
    ): RecordLogItem = fromLegacyRecord(preview.getValue(rating) as fsrslegacy.RecordLogItem)

    override fun forget(
        card: Card,
        now: Instant,
    ): RecordLogItem =
        fromLegacyRecord(fsrs.forget(toLegacyCard(card), now) as fsrslegacy.RecordLogItem)

    override fun retrievability(
        card: Card,
        now: Instant,
    ): Double = fsrs.get_retrievability(toLegacyCard(card), now, false) as Double
}
