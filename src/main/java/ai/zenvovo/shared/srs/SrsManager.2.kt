package ai.zenvovo.shared.srs

import fsrs.State
import fsrs.fsrs
import fsrs.migrateParameters
import kotlinx.datetime.Instant

/** Event key signalling that SRS data was updated. */
const val SRS_UPDATED = "SRS_UPDATED"

/**
 * Constant values pinned into the FSRS-6 same-day weights w18 and w19 by
 * [withFsrs6SameDayWeights].
 */
const val FSRS6_SAME_DAY_W18 = 0.0
const val FSRS6_SAME_DAY_W19 = 0.5

private const val W18_INDEX = 18
private const val W19_INDEX = 19

/**
 * Migrates [weights] to the library's current parameter layout and pins the
 * same-day weights w18/w19 to [FSRS6_SAME_DAY_W18] and [FSRS6_SAME_DAY_W19].
 * The remaining weights are left untouched.
 */
fun withFsrs6SameDayWeights(weights: List<Double>): List<Double> {
    // Migration runs first so that indices 18 and 19 address the current layout. The writes below
    // throw IndexOutOfBoundsException unless the migrated list has at least 20 entries.
    // toMutableList writes into a copy, so the caller's list is unchanged.
    val migrated = migrateParameters(weights).toMutableList()
    migrated[W18_INDEX] = FSRS6_SAME_DAY_W18
    migrated[W19_INDEX] = FSRS6_SAME_DAY_W19
    return migrated
}

/**
 * Builds the SRS engine for the given settings.
 *
 * @param useFsrs6 When true, an [Fsrs6Engine] is built from [weights] with the same-day
 *   weights pinned via [withFsrs6SameDayWeights]; otherwise a [LegacyFsrsEngine] is built
 *   from [weights] as given.
 * @param weights FSRS parameter vector.
 * @param enableFuzz Whether scheduled intervals are randomized.
 * @param enableShortTerm Whether short-term scheduling is enabled.
 */
fun buildSrsEngine(
    useFsrs6: Boolean,
    targetRetention: Double,
    maximumIntervalDays: Int,
    weights: List<Double>,
    enableFuzz: Boolean,
    enableShortTerm: Boolean,
): SrsEngine =
    if (useFsrs6) {
        // FSRS-6: migrated weights with w18/w19 pinned to fixed constants.
        Fsrs6Engine(
            fsrs(
                targetRetentionDesired = targetRetention,
                maximumIntervalDays = maximumIntervalDays,
                params = withFsrs6SameDayWeights(weights),
                enableFuzz = enableFuzz,
                enableShortTerm = enableShortTerm,
            ),
        )
    } else {
        // Legacy engine: weights are forwarded unchanged.
        LegacyFsrsEngine(
            buildLegacyFsrs(
                targetRetention,
                maximumIntervalDays,
                weights,
                enableFuzz,
                enableShortTerm,
            ),
        )
    }

/**
 * Current retrievability of a card as computed by [fsrs] at [now] (epoch milliseconds).
 * Returns null when [state] matches no known [State], when the card is New, or when
 * the computed value is not finite. Relearning cards are evaluated as Review cards.
 */
fun cardRecallability(
    fsrs: SrsEngine,
    state: Int,
    stability: Double,
    lastReview: Long,
    now: Long,
): Double? {
    // An unrecognised state integer yields null instead of throwing.
    val cardState =
        State.entries.firstOrNull { it.value == state } ?: return null
    if (cardState == State.New) return null
    // Only state, stability and lastReview come from the caller, and every other field is fixed at
    // zero. Due is set to lastReview.
    val card = SrsRecordCard(
        state = if (cardState == State.Relearning) State.Review else cardState,
        due = lastReview,
        stability = stability,
        difficulty = 0.0,
        elapsedDays = 0.0,
        scheduledDays = 0.0,
        reps = 0,
        lastReview = lastReview,
        lapses = 0,
    )
    val retrievability = fsrs.retrievability(card.toFsrsCard(), Instant.fromEpochMilliseconds(now))
    // NaN and infinite results are reported as null, so callers only ever receive finite values.
    if (!retrievability.isFinite()) return null
    return retrievability
}
