/*
 * Bridges a native-module spec to the shared App.srsManager. Each override converts incoming
 * Double arguments to Int or Long, forwards the call, and converts any result back into
 * Double-based records. The heavier calls are wrapped in Promise.async, while getRecallability and
 * getTodayCoveredAyahs run synchronously on the caller's thread. Private toHybrid extensions map
 * shared records to the spec's records and turn string tags into enums. Event listeners are
 * registered with App under a key, and removal goes by that key alone.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import ai.zenvovo.shared.srs.SrsRecordCard
import com.jalderix.nitro.core.Promise

class HybridSrsManager : HybridSrsManagerSpec() {

    /**
     * Numbers are truncated with toInt, so a maximumIntervalDays of 30.9 becomes 30. The shared
     * call takes gradeRubricJson before rememorizeLogJson, which differs from this parameter
     * order. A null useFsrs6 becomes true.
     */
    override fun initialize(
        maximumIntervalDays: Double,
        targetRetention: Double,
        weights: DoubleArray,
        enableFuzz: Boolean,
        enableShortTerm: Boolean,
        rememorizeLogJson: String,
        memorizedAyahs: DoubleArray,
        memorizationCutoffsJson: String,
        gradeRubricJson: String,
        useFsrs6: Boolean?
    ): Promise<Unit> {
        return Promise.async {
            App.srsManager.initialize(
                maximumIntervalDays.toInt(),
                targetRetention, weights.asList(), enableFuzz, enableShortTerm,
                gradeRubricJson, rememorizeLogJson, memorizedAyahs.map { it.toInt() }, memorizationCutoffsJson,
                useFsrs6 ?: true)
        }
    }

    override fun calculateSrs(): Promise<Unit> {
        return Promise.async {
            App.srsManager.calculateSrs()
        }
    }

    override fun validateSrsState(): Promise<String> {
        return Promise.async { App.srsManager.validateSrsState() }
    }

    override fun diffEngines(): Promise<String> {
        return Promise.async { App.srsManager.diffEngines() }
    }

    /**
     * State is truncated to Int and both timestamps to Long before the call. A null from the
     * shared manager is returned unchanged.
     */
    override fun getRecallability(
        state: Double, stability: Double, lastReview: Double, now: Double,
    ): Double? {
        return App.srsManager.getRecallability(
            state.toInt(), stability, lastReview.toLong(), now.toLong()
        )
    }

    /**
     * A null preview stays null through the safe call. Otherwise it is converted, and an unknown
     * tag throws inside the async block.
     */
    override fun getPageReviewPreview(
        pageId: Double, attemptStartedAt: Double, attemptStartAyahId: Double,
        pendingRoundsJson: String,
    ): Promise<PageReviewPreview?> {
        return Promise.async {
            App.srsManager.getPageReviewPreview(
                pageId.toInt(), attemptStartedAt.toLong(), attemptStartAyahId.toInt(),
                pendingRoundsJson,
            )?.toHybrid()
        }
    }

    /**
     * Returns a new DoubleArray on each call, with every Int ayah id widened to Double.
     */
    override fun getTodayCoveredAyahs(startPage: Double, endPage: Double): DoubleArray {
        return App.srsManager.getTodayCoveredAyahs(startPage.toInt(), endPage.toInt())
            .map { it.toDouble() }.toDoubleArray()
    }

    override fun setGradeRubric(gradeRubricJson: String): Promise<Unit> {
        return Promise.async { App.srsManager.setGradeRubric(gradeRubricJson) }
    }

    override fun addEventListener(key: String, listener: (String) -> Unit) {
        App.addEventListener(key, listener)
    }

    override fun removeEventListener(key: String) {
        App.removeEventListener(key)
    }

    // -- Converters from shared KMP records to Nitro records --
    private fun SrsRecordCard.toHybrid() = SrsCard(
        state = state.value.toDouble(),
        due = due.toDouble(),
        stability = stability,
        difficulty = difficulty,
        elapsedDays = elapsedDays,
        scheduledDays = scheduledDays,
        reps = reps.toDouble(),
        lapses = lapses.toDouble(),
        lastReview = lastReview?.toDouble(),
    )

    /**
     * maxMistakes is widened from its integer type, and the nested card is converted with the
     * SrsRecordCard mapper.
     */
    private fun ai.zenvovo.shared.srs.GradeBand.toHybrid() = GradeBand(
        maxMistakes = maxMistakes.toDouble(), card = card.toHybrid(),
    )

    /**
     * easy, good and hard may be absent and stay null. again is always present.
     */
    private fun ai.zenvovo.shared.srs.GradeBands.toHybrid() = GradeBands(
        easy = easy?.toHybrid(),
        good = good?.toHybrid(),
        hard = hard?.toHybrid(),
        again = again.toHybrid(),
    )

    /**
     * Mode matching is exact and case-sensitive, so "Fresh" or "merge_banked" reaches error and
     * throws IllegalStateException. The id lists are widened element by element into new
     * DoubleArrays.
     */
    private fun ai.zenvovo.shared.srs.PageReviewPreview.toHybrid() = PageReviewPreview(
        attemptMode = when (attemptMode) {
            "fresh" -> ReviewAttemptMode.FRESH
            "merge" -> ReviewAttemptMode.MERGE
            "mergeBanked" -> ReviewAttemptMode.MERGEBANKED
            else -> error("unexpected attemptMode from KMP: $attemptMode")
        },
        baseProgress = baseProgress.toDouble(),
        baseWindowMistakes = baseWindowMistakes.toDouble(),
        dedupAyahIds = dedupAyahIds.map { it.toDouble() }.toDoubleArray(),
        memorizedRatio = memorizedRatio,
        completionTarget = completionTarget.toDouble(),
        memorizedAyahIds = memorizedAyahIds.map { it.toDouble() }.toDoubleArray(),
        card = card.toHybrid(),
        bands = bands.toHybrid(),
        pendingReview = pendingReview?.let {
            // Grade strings follow the same exact matching as attemptMode, so any other value
            // throws.
            PendingReview(
                grade = when (it.grade) {
                    "easy" -> ReviewGrade.EASY
                    "good" -> ReviewGrade.GOOD
                    "hard" -> ReviewGrade.HARD
                    "again" -> ReviewGrade.AGAIN
                    else -> error("unexpected grade from KMP: ${it.grade}")
                },
                card = it.card.toHybrid(),
            )
        },
        freshAttemptAt = freshAttemptAt?.toDouble(),
    )
}
