/*
 * Adapts an FSRS scheduler to the SrsEngine interface by forwarding each call unchanged to the
 * wrapped instance.
 */
package ai.zenvovo.shared.srs

import fsrs.Card
import fsrs.FSRS
import fsrs.RecordLog
import fsrs.RecordLogItem
import fsrs.Rating
import kotlinx.datetime.Instant

/**
 * [SrsEngine] that delegates every call to the given [FSRS] scheduler.
 */
class Fsrs6Engine(
    private val fsrs: FSRS,
) : SrsEngine {
    override fun next(
        card: Card,
        now: Instant,
        rating: Rating,
    ): RecordLogItem = fsrs.next(card, now, rating)

    override fun repeat(
        card: Card,
        now: Instant,
    ): RecordLog = fsrs.repeat(card, now)

    override fun forget(
        card: Card,
        now: Instant,
    ): RecordLogItem = fsrs.forget(card, now)

    /**
     * Passes false as the library's third flag and casts the untyped result, so a non-Double
     * return fails at runtime.
     */
    override fun retrievability(
        card: Card,
        now: Instant,
    ): Double = fsrs.get_retrievability(card, now, false) as Double
}
