/*
 * Turns scheduler results into records of plain primitives, then compares two such results and
 * reports each difference by field. normalize flattens each card result's card and log into one
 * NormalizedSrsRecord and sorts the page id lists. recordsMatch gives a quick pass or fail for one
 * pair of records. diff walks the page ids of both sides, uses recordsMatch as a gate and emits
 * FieldMismatch entries, then checks the cold-start pages and the rememorize log length. Integers
 * and longs must be equal, while doubles may differ by up to epsilon; both inputs to diff should
 * come from normalize so their id lists are already sorted.
 */
package ai.zenvovo.shared.srs

import kotlin.math.abs

/**
 * Normalizes raw [SrsResults] into plain, comparable primitive records.
 */
object SrsOutputNormalizer {

    /** Epsilon for all double field comparisons. */
    const val DEFAULT_FLOAT_EPSILON = 1e-4

    /** Plain comparable card snapshot — all primitive types, no platform objects. */
    data class NormalizedSrsRecord(
        val stateInt: Int,
        val dueAt: Long,
        val stability: Double,
        val difficulty: Double,
        val elapsedDays: Double,
        val scheduledDays: Double,
        val reps: Int,
        val lapses: Int,
        val ratingInt: Int,
        val reviewAt: Long
    )

    /** Normalized pipeline results with sorted page ids and normalized records. */
    data class NormalizedSrsResults(
        val pageIds: List<Int>,                                       // sorted
        val pages: Map<Int, List<NormalizedSrsRecord>>,
        val coldStartPageIds: List<Int>,                              // sorted
        val rememorizeLogLength: Int
    )

    /**
     * Converts raw [SrsResults] to a normalized comparable form.
     */
    fun normalize(results: SrsResults): NormalizedSrsResults {
        /**
         * mapValues keeps every page key and the order of cards within each page, which diff
         * relies on when it pairs records by index. Card state and log rating are stored as their
         * int values.
         */
        val normalizedPages = results.byPage.mapValues { (_, cardResults) ->
            cardResults.map { cardResult ->
                NormalizedSrsRecord(
                    stateInt = cardResult.card.state.value,
                    dueAt = cardResult.card.due,
                    stability = cardResult.card.stability,
                    difficulty = cardResult.card.difficulty,
                    elapsedDays = cardResult.card.elapsedDays,
                    scheduledDays = cardResult.card.scheduledDays,
                    reps = cardResult.card.reps,
                    lapses = cardResult.card.lapses,
                    ratingInt = cardResult.log.rating.value,
                    reviewAt = cardResult.log.review
                )
            }
        }

        /**
         * Both id lists are sorted so that results holding the same pages in a different order
         * still compare equal. The pages map keeps the keys of byPage as they are.
         */
        return NormalizedSrsResults(
            pageIds = results.byPage.keys.sorted(),
            pages = normalizedPages,
            coldStartPageIds = results.coldStartPages.sorted(),
            rememorizeLogLength = results.rememorizeLogLength
        )
    }

    /**
     * Checks if two single [NormalizedSrsRecord]s match field-by-field.
     * Long/Int values must be exactly equal; Double fields compared within [epsilon].
     */
    fun recordsMatch(
        expected: NormalizedSrsRecord,
        actual: NormalizedSrsRecord,
        epsilon: Double = DEFAULT_FLOAT_EPSILON
    ): Boolean {
        // The exact checks run before the float checks, and the method returns false at the first
        // difference without saying which field it was.
        if (expected.stateInt != actual.stateInt) return false
        if (expected.dueAt != actual.dueAt) return false
        if (expected.reps != actual.reps) return false
        if (expected.lapses != actual.lapses) return false
        if (expected.ratingInt != actual.ratingInt) return false
        if (expected.reviewAt != actual.reviewAt) return false

        // A double passes when the absolute difference is at most epsilon. With the default 1e-4,
        // a stability of 2.50000 against 2.50009 passes, but 2.5 against 2.5002 fails.
        if (abs(expected.stability - actual.stability) > epsilon) return false
        if (abs(expected.difficulty - actual.difficulty) > epsilon) return false
        if (abs(expected.scheduledDays - actual.scheduledDays) > epsilon) return false
        if (abs(expected.elapsedDays - actual.elapsedDays) > epsilon) return false

        return true
    }

    /**
     * Diffs two [NormalizedSrsResults] objects and returns a list of detailed mismatches.
     */
    fun diff(
        expected: NormalizedSrsResults,
        actual: NormalizedSrsResults,
        epsilon: Double = DEFAULT_FLOAT_EPSILON
    ): List<FieldMismatch> {
        val mismatches = mutableListOf<FieldMismatch>()

        // Uses the union of both id lists, deduplicated and sorted, so a page found on only one
        // side is still visited and mismatches come out in ascending page order.
        val allPages = (expected.pageIds + actual.pageIds).toSet().sorted()
        for (pageId in allPages) {
            val expectedCards = expected.pages[pageId]
            val actualCards = actual.pages[pageId]

            // A missing page and a page with an empty list count as the same. Record index -1
            // marks a page-level entry: for example, expected absent and actual holding 3 cards
            // gives presence, "absent", "present(3)".
            if (expectedCards.isNullOrEmpty() && actualCards.isNullOrEmpty()) continue
            if (expectedCards.isNullOrEmpty()) {
                mismatches.add(FieldMismatch(pageId, -1, "presence", "absent", "present(${actualCards!!.size})"))
                continue
            }
            if (actualCards.isNullOrEmpty()) {
                mismatches.add(FieldMismatch(pageId, -1, "presence", "present(${expectedCards.size})", "absent"))
                continue
            }

            // When the counts differ, no records are compared, because pairing by index would be
            // meaningless; the page gets a single recordCount entry.
            if (expectedCards.size != actualCards.size) {
                mismatches.add(FieldMismatch(pageId, -1, "recordCount", expectedCards.size.toString(), actualCards.size.toString()))
                continue
            }

            // Records are paired by position, so the same cards in another order show up as field
            // mismatches.
            for (i in expectedCards.indices) {
                val exp = expectedCards[i]
                val act = actualCards[i]

                // Matching records skip the checks below. For a failing record, every differing
                // field gets its own entry, in a fixed order, so one record can produce several
                // mismatches.
                if (!recordsMatch(exp, act, epsilon)) {
                    if (exp.stateInt != act.stateInt) mismatches.add(FieldMismatch(pageId, i, "state", exp.stateInt.toString(), act.stateInt.toString()))
                    if (exp.dueAt != act.dueAt) mismatches.add(FieldMismatch(pageId, i, "dueAt", exp.dueAt.toString(), act.dueAt.toString()))
                    if (exp.reps != act.reps) mismatches.add(FieldMismatch(pageId, i, "reps", exp.reps.toString(), act.reps.toString()))
                    if (exp.lapses != act.lapses) mismatches.add(FieldMismatch(pageId, i, "lapses", exp.lapses.toString(), act.lapses.toString()))
                    if (exp.ratingInt != act.ratingInt) mismatches.add(FieldMismatch(pageId, i, "rating", exp.ratingInt.toString(), act.ratingInt.toString()))
                    if (exp.reviewAt != act.reviewAt) mismatches.add(FieldMismatch(pageId, i, "reviewAt", exp.reviewAt.toString(), act.reviewAt.toString()))

                    if (abs(exp.stability - act.stability) > epsilon) mismatches.add(FieldMismatch(pageId, i, "stability", exp.stability.toString(), act.stability.toString()))
                    if (abs(exp.difficulty - act.difficulty) > epsilon) mismatches.add(FieldMismatch(pageId, i, "difficulty", exp.difficulty.toString(), act.difficulty.toString()))
                    if (abs(exp.scheduledDays - act.scheduledDays) > epsilon) mismatches.add(FieldMismatch(pageId, i, "scheduledDays", exp.scheduledDays.toString(), act.scheduledDays.toString()))
                    if (abs(exp.elapsedDays - act.elapsedDays) > epsilon) mismatches.add(FieldMismatch(pageId, i, "elapsedDays", exp.elapsedDays.toString(), act.elapsedDays.toString()))
                }
            }
        }

        // List equality here depends on order. Result-level entries use page 0 and record index
        // -1.
        if (expected.coldStartPageIds != actual.coldStartPageIds) {
            mismatches.add(FieldMismatch(0, -1, "coldStartPages", expected.coldStartPageIds.toString(), actual.coldStartPageIds.toString()))
        }
        if (expected.rememorizeLogLength != actual.rememorizeLogLength) {
            mismatches.add(FieldMismatch(0, -1, "rememorizeLogLength", expected.rememorizeLogLength.toString(), actual.rememorizeLogLength.toString()))
        }

        return mismatches
    }

    /**
     * Field-level difference descriptor for diagnostic reporting.
     */
    data class FieldMismatch(
        val pageId: Int,
        val recordIndex: Int,
        val field: String,
        val expected: String,
        val actual: String
    ) {
        /**
         * For example, a missing page is rendered as "page=3 record[-1].presence: expected=absent
         * actual=present(2)".
         */
        override fun toString(): String {
            return "page=$pageId record[$recordIndex].$field: expected=$expected actual=$actual"
        }
    }
}
