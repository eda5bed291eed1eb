/*
 * Replays one review history through two engines, built with useFsrs6 false and then true, and
 * reports the pages where their card results part. replayAndDiffEngines turns the clock into
 * local-day boundaries and passes both results to diffEngineResults. That function lines up each
 * page's reviews by position and gets a list of cause labels for every position through
 * reviewCauseLists, reviewCauses and causesOf. It then picks one key divergence per page with
 * keyDivergence and adds summary counts built from each page's last card.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.wird.curTZ
import fsrs.Rating
import fsrs.State
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlin.math.abs
import kotlin.math.max

/**
 * Cause labels for a review. A page's byCause bucket in the summary is the first label of its
 * merged list.
 */
const val CAUSE_GRADUATION = "graduation"
const val CAUSE_LATE_LEARNING_REVIEW = "late-learning-review"
const val CAUSE_SAME_DAY_REVIEW = "same-day-review"
const val CAUSE_SAME_DAY_HARD = "same-day-hard"
const val CAUSE_HISTORY_LENGTH = "history-length"
const val CAUSE_LEARNING_STEP_TIMING = "learning-step-timing"
const val CAUSE_INTERVAL_ROUNDING = "interval-rounding"
/**
 * Given only when the earlier memories already differed and no specific cause fits.
 * diffEngineResults drops it from page-level cause lists.
 */
const val CAUSE_CARRIED_OVER = "carried-over"
const val CAUSE_OTHER = "other"

/**
 * keyDivergence passes over reviews that only have these causes whenever some other review on the
 * page has a different cause.
 */
private val DUE_ONLY_CAUSES = setOf(CAUSE_LEARNING_STEP_TIMING, CAUSE_INTERVAL_ROUNDING)

/**
 * A double, so millisecond gaps divide into fractional days; for example, 36 hours gives 1.5.
 */
private const val MS_PER_DAY = 24.0 * 60.0 * 60.0 * 1000.0
/**
 * Relative tolerance on growth factors. For factors 2.0 and 2.03 the gap is 0.03, which is more
 * than 0.01 × 2.03 = 0.0203, so the growth departs.
 */
private const val GROWTH_TOLERANCE = 0.01
private const val EPSILON = 1e-6
private val LEARNING_STATES = setOf(State.Learning, State.Relearning)

fun replayAndDiffEngines(
    buildEngine: (useFsrs6: Boolean) -> SrsEngine,
    replay: (SrsEngine) -> SrsResults,
    nowMs: Long,
    timeZone: TimeZone = curTZ(),
): EngineDiffReport {
    // Both engines are built before either replay, and the same replay function then runs once on
    // each.
    val legacyEngine = buildEngine(false)
    val fsrs6Engine = buildEngine(true)
    // Day boundaries come from local midnights in the given zone, not from fixed 24-hour steps
    // from nowMs.
    val todayDate = Instant.fromEpochMilliseconds(nowMs).toLocalDateTime(timeZone).date

    // The start of the day N days from today. Subtracting 1 ms gives the last instant of the day
    // before.
    fun dayStartMs(daysFromToday: Int) =
        todayDate.plus(daysFromToday, DateTimeUnit.DAY).atStartOfDayIn(timeZone).toEpochMilliseconds()

    return diffEngineResults(
        legacy = replay(legacyEngine),
        fsrs6 = replay(fsrs6Engine),
        legacyEngine = legacyEngine,
        fsrs6Engine = fsrs6Engine,
        nowMs = nowMs,
        todayStartMs = todayDate.atStartOfDayIn(timeZone).toEpochMilliseconds(),
        todayEndMs = dayStartMs(1) - 1,
        weekEndMs = dayStartMs(8) - 1,
    )
}

// Last card of each page in the given order, or null when the page has no reviews.
private fun List<Int>.lastCards(results: SrsResults): List<SrsRecordCard?> =
    map { results.byPage[it]?.lastOrNull()?.card }

/**
 * A missing card, or one the comparator does not classify, falls into the "NONE" group.
 */
private fun group(
    todayStartMs: Long,
    todayEndMs: Long,
    nowMs: Long,
    card: SrsRecordCard?,
): String = if (card == null) "NONE" else SrsStateComparator.classifyCard(card.state.value, card.due, card.scheduledDays, todayStartMs, todayEndMs, nowMs) ?: "NONE"

private fun dueToday(todayStartMs: Long, todayEndMs: Long, nowMs: Long, cards: List<SrsRecordCard?>) =
    cards.count { group(todayStartMs, todayEndMs, nowMs, it) in SrsStateComparator.DUE_TODAY_GROUPS }

/**
 * Counts only non-New cards due after today and up to the end of the seventh day after today,
 * inclusive. Overdue cards and cards due today are left out.
 */
private fun dueNext7(todayEndMs: Long, weekEndMs: Long, cards: List<SrsRecordCard?>) =
    cards.count { it != null && it.state != State.New && it.due in todayEndMs + 1..weekEndMs }

/**
 * Adds every cold-start page of that run, whether or not the page appears among the compared
 * cards.
 */
private fun backlog(todayStartMs: Long, todayEndMs: Long, nowMs: Long, cards: List<SrsRecordCard?>, results: SrsResults) =
    cards.count { group(todayStartMs, todayEndMs, nowMs, it) == "BACKLOG" } + results.coldStartPages.size

/**
 * Null when the card is missing or has never been reviewed.
 */
private fun recall(nowMs: Long, engine: SrsEngine, card: SrsRecordCard?): Double? =
    card?.lastReview?.let { cardRecallability(engine, card.state.value, card.stability, it, nowMs) }

/**
 * Averages only the cards that have a recall value, and returns null instead of NaN when none do.
 */
private fun avgRecall(nowMs: Long, engine: SrsEngine, cards: List<SrsRecordCard?>) =
    cards.mapNotNull { recall(nowMs, engine, it) }.takeIf { it.isNotEmpty() }?.average()

/**
 * Days from the last review to due. A card reviewed at t and due at t + 2 days gives 2.0.
 */
private fun nextDays(card: SrsRecordCard?) =
    card?.lastReview?.let { (card.due - it) / MS_PER_DAY }

/**
 * Prefers the legacy log. Callers only pass an index below the longer history's size, so when
 * legacy is too short the fsrs6 list has that index.
 */
private fun logAt(legacy: List<SrsRecord>, fsrs6: List<SrsRecord>, index: Int) =
    legacy.getOrNull(index)?.log ?: fsrs6[index].log

private fun SrsRecordCard.snapshot() =
    EngineCardSnapshot(state.value, learningSteps, stability, difficulty, scheduledDays, due)

// Pairs each review position of both runs with the causes found for it.
private fun reviewPairs(legacy: List<SrsRecord>, fsrs6: List<SrsRecord>, causes: List<List<String>>) =
    causes.mapIndexed { index, reviewCauses ->
        val log = logAt(legacy, fsrs6, index)
        // A snapshot is null when that run has no review at this position.
        EngineReviewPair(
            reviewAt = log.review,
            rating = log.rating.value,
            elapsedDays = log.elapsedDays,
            legacy = legacy.getOrNull(index)?.card?.snapshot(),
            fsrs6 = fsrs6.getOrNull(index)?.card?.snapshot(),
            causes = reviewCauses,
        )
    }

fun diffEngineResults(
    legacy: SrsResults,
    fsrs6: SrsResults,
    legacyEngine: SrsEngine,
    fsrs6Engine: SrsEngine,
    nowMs: Long,
    todayStartMs: Long,
    todayEndMs: Long,
    weekEndMs: Long,
): EngineDiffReport {
    // Takes every page with at least one review in either run, sorted so that legacyCards,
    // fsrs6Cards and pages share indices.
    val common = (legacy.byPage.keys + fsrs6.byPage.keys).filter { page ->
        !(legacy.byPage[page].isNullOrEmpty() && fsrs6.byPage[page].isNullOrEmpty())
    }.sorted()
    val legacyCards = common.lastCards(legacy)
    val fsrs6Cards = common.lastCards(fsrs6)

    val pages = common.mapIndexedNotNull { index, pageId ->
        val legacyReviews = legacy.byPage[pageId] ?: emptyList()
        val fsrs6Reviews = fsrs6.byPage[pageId] ?: emptyList()
        val causes = reviewCauseLists(legacyReviews, fsrs6Reviews)
        // A page is dropped when no review position on it has any cause.
        val divergence = keyDivergence(legacyReviews, fsrs6Reviews, causes) ?: return@mapIndexedNotNull null
        val legacyLast = legacyCards[index]
        val fsrs6Last = fsrs6Cards[index]
        // The key review's causes come first, so they set the summary bucket; "carried-over" is
        // removed, and an empty result becomes "other". If the key review had only "carried-over",
        // the first label from a later review leads instead.
        EnginePageDiff(
            pageId = pageId,
            divergence = divergence,
            causes = (causes[divergence.index] + causes.flatten())
                .filter { it != CAUSE_CARRIED_OVER }.distinct().ifEmpty { listOf(CAUSE_OTHER) },
            legacyGroup = group(todayStartMs, todayEndMs, nowMs, legacyLast),
            fsrs6Group = group(todayStartMs, todayEndMs, nowMs, fsrs6Last),
            dueDeltaDays = if (legacyLast == null || fsrs6Last == null) 0.0 else (fsrs6Last.due - legacyLast.due) / MS_PER_DAY,
            legacyNextDays = nextDays(legacyLast),
            fsrs6NextDays = nextDays(fsrs6Last),
            legacyRecall = recall(nowMs, legacyEngine, legacyLast),
            fsrs6Recall = recall(nowMs, fsrs6Engine, fsrs6Last),
            reviews = reviewPairs(legacyReviews, fsrs6Reviews, causes),
        )
    }.sortedByDescending { abs(it.dueDeltaDays) }

    // dueEarlier and dueLater count only gaps of at least one whole day; smaller shifts are in
    // neither count.
    return EngineDiffReport(
        comparedAt = nowMs,
        summary = EngineDiffSummary(
            pagesWithHistory = common.size,
            changedPages = pages.size,
            byCause = pages.groupingBy { it.causes.first() }.eachCount(),
            groupChanges = pages.filter { it.legacyGroup != it.fsrs6Group }.groupingBy { it.legacyGroup + "→" + it.fsrs6Group }.eachCount(),
            dueEarlier = pages.count { it.dueDeltaDays <= -1.0 },
            dueLater = pages.count { it.dueDeltaDays >= 1.0 },
            dueTodayLegacy = dueToday(todayStartMs, todayEndMs, nowMs, legacyCards),
            dueTodayFsrs6 = dueToday(todayStartMs, todayEndMs, nowMs, fsrs6Cards),
            dueNext7Legacy = dueNext7(todayEndMs, weekEndMs, legacyCards),
            dueNext7Fsrs6 = dueNext7(todayEndMs, weekEndMs, fsrs6Cards),
            backlogLegacy = backlog(todayStartMs, todayEndMs, nowMs, legacyCards, legacy),
            backlogFsrs6 = backlog(todayStartMs, todayEndMs, nowMs, fsrs6Cards, fsrs6),
            avgRecallLegacy = avgRecall(nowMs, legacyEngine, legacyCards),
            avgRecallFsrs6 = avgRecall(nowMs, fsrs6Engine, fsrs6Cards),
        ),
        pages = pages,
    )
}

/**
 * Gives one cause list per position, up to the length of the longer history, so a surplus review
 * gets "history-length".
 */
fun reviewCauseLists(legacy: List<SrsRecord>, fsrs6: List<SrsRecord>): List<List<String>> =
    List(maxOf(legacy.size, fsrs6.size)) { reviewCauses(legacy, fsrs6, it) }

private fun reviewCauses(legacy: List<SrsRecord>, fsrs6: List<SrsRecord>, index: Int): List<String> {
    val legacyCard = legacy.getOrNull(index)?.card
    val fsrs6Card = fsrs6.getOrNull(index)?.card

    // One run has no card at this position.
    if (legacyCard == null || fsrs6Card == null) return listOf(CAUSE_HISTORY_LENGTH)

    // Both runs ended this review with the same memory and the same due date.
    if (sameMemory(legacyCard, fsrs6Card) && legacyCard.due == fsrs6Card.due) return emptyList()

    // At position 0 both previous cards are null, and sameMemory treats two nulls as equal, so the
    // first review always counts as having shared inputs.
    val legacyBefore = legacy.getOrNull(index - 1)?.card
    val fsrs6Before = fsrs6.getOrNull(index - 1)?.card
    val sharedInputs = sameMemory(legacyBefore, fsrs6Before)

    // Safe to index because legacyCard is non-null only when this position exists in legacy.
    val log = legacy[index].log
    val causes = causesOf(
        legacyBefore, fsrs6Before, sharedInputs,
        log.rating, log.elapsedDays,
        legacyCard, fsrs6Card,
    )
    if (causes.isNotEmpty()) return causes
    // When no specific cause fits, the label is "other" if the runs started this review from the
    // same memory, and "carried-over" if an earlier difference was passed along.
    return listOf(if (sharedInputs) CAUSE_OTHER else CAUSE_CARRIED_OVER)
}

/**
 * Returns the review chosen as the page's turning point and the first field that differs there, or
 * null when no position has a cause.
 */
fun keyDivergence(
    legacy: List<SrsRecord>,
    fsrs6: List<SrsRecord>,
    causes: List<List<String>> = reviewCauseLists(legacy, fsrs6),
): EngineDivergence? {
    // Prefer the first review with a cause that is not due-only, falling back to
    // the first review with any cause so an all-due-only page is still reported.
    val index = causes.indexOfFirst { causeList -> causeList.any { it !in DUE_ONLY_CAUSES } }
        .takeIf { it >= 0 }
        ?: causes.indexOfFirst { it.isNotEmpty() }
        .takeIf { it >= 0 }
        ?: return null
    val reviewedAt = logAt(legacy, fsrs6, index).review
    val legacyCard = legacy.getOrNull(index)?.card
    val fsrs6Card = fsrs6.getOrNull(index)?.card
    // Fields are checked in a fixed priority: the review count, then state, learning steps,
    // stability and difficulty. When those all agree, the due interval measured from the review
    // time is reported.
    val (field, legacyValue, fsrs6Value) = when {
        legacyCard == null || fsrs6Card == null -> Triple("reviews", legacy.size.toString(), fsrs6.size.toString())
        legacyCard.state != fsrs6Card.state -> Triple("state", legacyCard.state.name, fsrs6Card.state.name)
        legacyCard.learningSteps != fsrs6Card.learningSteps ->
            Triple("learningSteps", legacyCard.learningSteps.toString(), fsrs6Card.learningSteps.toString())
        differs(legacyCard.stability, fsrs6Card.stability) ->
            Triple("stability", legacyCard.stability.toString(), fsrs6Card.stability.toString())
        differs(legacyCard.difficulty, fsrs6Card.difficulty) ->
            Triple("difficulty", legacyCard.difficulty.toString(), fsrs6Card.difficulty.toString())
        else ->
            Triple("interval", formatInterval(legacyCard.due - reviewedAt), formatInterval(fsrs6Card.due - reviewedAt))
    }
    return EngineDivergence(index, field, legacyValue, fsrs6Value)
}

// Two memories agree when state, learning steps, stability and difficulty agree;
// the due date is not compared here.
private fun sameMemory(left: SrsRecordCard?, right: SrsRecordCard?): Boolean = when {
    // A null matches only another null.
    left == null || right == null -> left == right
    else -> left.state == right.state &&
        left.learningSteps == right.learningSteps &&
        !differs(left.stability, right.stability) &&
        !differs(left.difficulty, right.difficulty)
}

/**
 * The tolerance is relative with a floor of 1.0. With left = 0.5 the limit is 1e-6; with left =
 * 100 it is 1e-4.
 */
private fun differs(left: Double, right: Double): Boolean = abs(left - right) > max(1.0, abs(left)) * EPSILON

private fun causesOf(
    legacyBefore: SrsRecordCard?,
    fsrs6Before: SrsRecordCard?,
    sharedInputs: Boolean,
    rating: Rating,
    elapsedDays: Double,
    legacy: SrsRecordCard,
    fsrs6: SrsRecordCard,
): List<String> {
    // A missing previous card is treated as New, so the first review starts from New on both
    // sides.
    val stateBefore = legacyBefore?.state ?: State.New
    val fsrs6StateBefore = fsrs6Before?.state ?: State.New
    val sameStateBefore = stateBefore == fsrs6StateBefore
    val bothLearning = sameStateBefore && stateBefore in LEARNING_STATES
    val bothReview = sameStateBefore && stateBefore == State.Review
    val bothNew = stateBefore == State.New && fsrs6StateBefore == State.New

    // The review came less than a day after the previous one.
    val sameDayGrowth = elapsedDays < 1
    // With shared inputs the stabilities are compared directly; otherwise the
    // growth factors of both runs must differ by more than the tolerance.
    val growthDeparts = if (sharedInputs) {
        differs(legacy.stability, fsrs6.stability)
    } else {
        // A factor is null when there is no earlier card or its stability is not positive. In that
        // case growth never counts as departing.
        val legacyFactor = if (legacyBefore != null && legacyBefore.stability > 0) legacy.stability / legacyBefore.stability else null
        val fsrs6Factor = if (fsrs6Before != null && fsrs6Before.stability > 0) fsrs6.stability / fsrs6Before.stability else null
        legacyFactor != null && fsrs6Factor != null && abs(legacyFactor - fsrs6Factor) > GROWTH_TOLERANCE * max(legacyFactor, fsrs6Factor)
    }
    // The runs began from the same memory and also ended with the same memory, so only their due
    // dates can differ.
    val principledAgreement = sharedInputs && sameMemory(legacy, fsrs6)

    val causes = mutableListOf<String>()
    // Legacy moved to Review on Good while fsrs6 is still in a learning state.
    val graduated = rating == Rating.Good && legacy.state == State.Review && fsrs6.state in LEARNING_STATES
    // Both runs are still in the same learning state but reached different step counts.
    val graduationDiffers = legacy.state == fsrs6.state &&
        legacy.state in LEARNING_STATES &&
        legacy.learningSteps != fsrs6.learningSteps
    if ((bothLearning || bothNew) && (graduated || graduationDiffers)) causes.add(CAUSE_GRADUATION)
    if (bothLearning && !sameDayGrowth && growthDeparts) causes.add(CAUSE_LATE_LEARNING_REVIEW)
    // Legacy lowered stability on a same-day Hard, while fsrs6 kept it unchanged within tolerance.
    if (sameDayGrowth && (bothLearning || bothReview) && rating == Rating.Hard &&
        legacyBefore != null && fsrs6Before != null &&
        legacy.stability < legacyBefore.stability && !differs(fsrs6.stability, fsrs6Before.stability)
    ) causes.add(CAUSE_SAME_DAY_HARD)
    // A review already labelled same-day-hard does not also get the general same-day-review label.
    if (sameDayGrowth && bothReview && growthDeparts && CAUSE_SAME_DAY_HARD !in causes) causes.add(CAUSE_SAME_DAY_REVIEW)
    // Same memory on both sides with due dates less than a day apart.
    if (principledAgreement && (stateBefore == State.New || stateBefore in LEARNING_STATES || rating == Rating.Again) &&
        abs(legacy.due - fsrs6.due) < MS_PER_DAY
    ) causes.add(CAUSE_LEARNING_STEP_TIMING)
    // An exact one-day gap between identical memories is rounding.
    if (principledAgreement && abs(legacy.scheduledDays - fsrs6.scheduledDays) == 1.0) causes.add(CAUSE_INTERVAL_ROUNDING)
    // Causes appear in the order they are tested, and the first one can decide the page's summary
    // bucket.
    return causes
}

/**
 * Times under 90 minutes print as whole minutes, under 48 hours as whole hours, and longer ones as
 * days truncated to one decimal. For example, 100 hours is 6000 minutes, 6000/1440 × 10 = 41.67,
 * which truncates to 41 and prints "4.1d". A negative gap falls into the minutes case.
 */
fun formatInterval(ms: Long): String {
    val minutes = ms / 60_000.0
    if (minutes < 90.0) return "${minutes.toInt()}m"
    val hours = minutes / 60
    if (hours < 48.0) return "${hours.toInt()}h"
    return "${(minutes / 1440 * 10).toInt() / 10.0}d"
}
