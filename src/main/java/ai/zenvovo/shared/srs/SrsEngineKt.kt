/*
 * Translates between the fsrs card, rating, state and log types and their fsrslegacy counterparts,
 * and builds a legacy FSRS scheduler from plain settings. A caller turns an fsrs Card and Rating
 * into legacy values with toLegacyCard and toLegacyRating, runs the scheduler built by
 * buildLegacyFsrs, and maps each legacy RecordLogItem back with fromLegacyRecord.
 */
@file:JvmName("SrsEngineKt")

package ai.zenvovo.shared.srs

import fsrs.RecordLogItem
import fsrs.ReviewLog
import fsrslegacy.FSRS
import fsrslegacy.FSRSParameters
import fsrslegacy.generatorParameters

// Bridges between the fsrs model types and the bundled fsrs-legacy scheduler.
fun buildLegacyFsrs(
    targetRetention: Double,
    maximumIntervalDays: Int,
    weights: List<Double>,
    enableFuzz: Boolean,
    enableShortTerm: Boolean,
): FSRS = FSRS(generatorParameters(object : FSRSParameters {
    override val request_retention = targetRetention
    override val maximum_interval = maximumIntervalDays
    override val w = weights
    override val enable_fuzz = enableFuzz
    override val enable_short_term = enableShortTerm
}))

// Enum entries are matched by their numeric value.
private fun toLegacyState(kt: fsrs.State): fsrslegacy.State =
    fsrslegacy.State.entries.first { it.value == kt.value }

/**
 * Like the other enum mappings, first throws NoSuchElementException if no entry shares the numeric
 * value.
 */
private fun fromLegacyState(legacy: fsrslegacy.State): fsrs.State =
    fsrs.State.entries.first { it.value == legacy.value }

internal fun toLegacyRating(kt: fsrs.Rating): fsrslegacy.Rating =
    fsrslegacy.Rating.entries.first { it.value == kt.value }

private fun fromLegacyRating(legacy: fsrslegacy.Rating): fsrs.Rating =
    fsrs.Rating.entries.first { it.value == legacy.value }

internal fun toLegacyCard(kt: fsrs.Card): fsrslegacy.Card = object : fsrslegacy.Card {
    override val due = kt.due
    override val stability = kt.stability
    override val difficulty = kt.difficulty
    // Day counts widen to Double here; fromLegacyCard truncates them with toInt, so 2.7 days comes
    // back as 2.
    override val elapsed_days = kt.elapsed_days.toDouble()
    override val scheduled_days = kt.scheduled_days.toDouble()
    override val reps = kt.reps
    override val lapses = kt.lapses
    override val state = toLegacyState(kt.state)
    override val last_review = kt.last_review
}

/**
 * The sixth constructor argument is always 0 rather than copied from the legacy card.
 */
private fun fromLegacyCard(legacy: fsrslegacy.Card): fsrs.Card =
    fsrs.Card(legacy.due, legacy.stability, legacy.difficulty, legacy.elapsed_days.toInt(), legacy.scheduled_days.toInt(),
        0, legacy.reps, legacy.lapses, fromLegacyState(legacy.state),
        legacy.last_review)

/**
 * Day fields truncate toward zero via toInt, and the ninth argument is always 0.
 */
private fun fromLegacyLog(legacy: fsrslegacy.ReviewLog): ReviewLog =
    ReviewLog(fromLegacyRating(legacy.rating), fromLegacyState(legacy.state), legacy.due,
        legacy.stability, legacy.difficulty, legacy.elapsed_days.toInt(), legacy.last_elapsed_days.toInt(),
        legacy.scheduled_days.toInt(), 0, legacy.review)

internal fun fromLegacyRecord(legacy: fsrslegacy.RecordLogItem): RecordLogItem =
    RecordLogItem(fromLegacyCard(legacy.card), fromLegacyLog(legacy.log))
