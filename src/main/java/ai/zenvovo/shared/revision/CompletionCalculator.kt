/*
 * Finds each time a surah's memorized ayahs were reviewed through to completion and scores each
 * completion by mistakes per page. Memorized ayah stats are grouped by surah and flattened into
 * one record per review. The records are sorted by time and passed to a per-surah
 * CompletionFinder, which walks them once using mutable attempt state. Each completion it returns
 * carries its contributing reviews, and the MPP score is computed from those before the result
 * becomes a CompletionEvent.
 */
package ai.zenvovo.shared.revision

import ai.zenvovo.shared.stats.AyahStats
import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.fractionOfPage
import ai.zenvovo.shared.wird.hashToAyah
import ai.zenvovo.shared.wird.pageNumber

object CompletionCalculator {

    /**
     * When strict is true, an attempt must open on the surah's lowest memorized hash and close on
     * its highest, with every hash between them seen. When strict is false, any run of reviews
     * covering as many distinct ayahs as are memorized in the surah counts.
     */
    fun calculateCompletionsWithMpp(ayahStatsMap: Map<Int, AyahStats>, strict: Boolean = true): List<CompletionEvent> {
        // Filter to only memorized ayahs
        val memorizedStats = ayahStatsMap.filterValues { it.memorizedAt != null }

        // Group by Surah for surah completions
        val hashesBySurah = memorizedStats.keys.groupBy { it / 1000 }

        // Pre-compute surah metadata to avoid repeated calculations
        val surahSizes = hashesBySurah.mapValues { (_, hashes) ->
            hashes.size
        }

        // groupBy never yields an empty group, so each surah has a min and a max, and these bound
        // the range that strict mode checks.
        val minMaxHashesPerSurah = hashesBySurah.mapValues { (_, hashes) ->
            Pair(hashes.minOrNull()!!, hashes.maxOrNull()!!)
        }

        // Pre-convert AyahStats to ReviewedAyahs grouped by Surah
        val reviewedAyahsBySurah = hashesBySurah.mapValues { (_, hashes) ->
            hashes.flatMap { hash ->
                memorizedStats[hash]?.let { convertAyahStatsToReviewedAyahs(hash, it) } ?: emptyList()
            }
        }

        val surahCompletions = reviewedAyahsBySurah.flatMap { (surah, reviewedAyahs) ->
            val surahSize = surahSizes[surah] ?: return@flatMap emptyList()

            // Look up min/max hashes for this surah
            val (minHash, maxHash) = minMaxHashesPerSurah[surah] ?: return@flatMap emptyList()

            // Ties on timestamp fall back to the hash, so reviews logged together run in ayah
            // order. Strict mode relies on this so that the minimum comes first and the maximum
            // comes last.
            val sortedAyahs = reviewedAyahs.sortedWith(compareBy(
                { it.timestamp },
                { it.ayahHash }
            ))

            // requiredAyahCount is the number of memorized ayahs in the surah, not the surah's
            // full length.
            CompletionFinder(
                surahNumber = surah,
                requiredAyahCount = surahSize,
                allReviewedAyahs = sortedAyahs,
                strict = strict,
                minAyahHash = minHash,
                maxAyahHash = maxHash
            ).findAllCompletions()
        }

        // Calculate MPP for each completion
        return surahCompletions.map { completion ->
            val mpp = calculateMppForReviewedAyahs(completion.contributingReviewedAyahs)
            CompletionEvent(
                surah = completion.surah,
                startDate = completion.startDate,
                endDate = completion.endDate,
                startTimestamp = completion.startTimestamp,
                endTimestamp = completion.endTimestamp,
                startAyah = completion.startAyah,
                endAyah = completion.endAyah,
                mppScore = mpp
            )
        }
    }

    /**
     * Convert AyahStats to ReviewedAyahs (one per review)
     */
    private fun convertAyahStatsToReviewedAyahs(ayahHash: Int, stats: AyahStats): List<ReviewedAyah> {
        // reviewTimes and mistakeCounts are read at the same index as reviewDates, so each needs
        // at least as many entries, or an IndexOutOfBoundsException is thrown.
        return stats.reviewDates.indices.map { i ->
            ReviewedAyah(
                ayahHash = ayahHash,
                date = stats.reviewDates[i],
                timestamp = stats.reviewTimes[i].toLong(),
                mistakeCount = stats.mistakeCounts[i].toInt()
            )
        }
    }

    /**
     * Calculate MPP (Mistakes Per Page) for a set of reviewed ayahs.
     * Counts only first review mistakes for each unique ayah (retries don't add to the sum).
     */
    private fun calculateMppForReviewedAyahs(reviewedAyahs: List<ReviewedAyah>): Double {
        // The input is sorted by timestamp then hash, so minByOrNull's first-wins tie rule picks
        // the earliest review, and the !! rests on groups never being empty.
        val firstReviews = reviewedAyahs
            .groupBy { it.ayahHash }
            .map { (_, ayahReviews) -> ayahReviews.minByOrNull { it.timestamp }!! }

        val totalMistakes = firstReviews.sumOf { it.mistakeCount }

        if (totalMistakes == 0) return 0.0

        // Each page adds the sum of its ayahs' fractions, capped at one page. For example, ayahs
        // at 0.4 and 0.3 of page 5 plus 0.5 of page 6 give 1.2, and 3 mistakes then give 2.5.
        val pagesWeighted = firstReviews
            .groupBy { Ayah(it.ayahHash).pageNumber() }
            .values
            .sumOf { pageReviews ->
                pageReviews.sumOf { Ayah(it.ayahHash).fractionOfPage() }.coerceAtMost(1.0)
            }

        return when {
            // A zero page weight would divide by zero, so the raw mistake total is returned
            // instead.
            pagesWeighted == 0.0 -> totalMistakes.toDouble()
            else -> totalMistakes / pagesWeighted
        }
    }

    /**
     * Helper data class for internal use
     */
    private data class ReviewedAyah(val ayahHash: Int, val date: String, val timestamp: Long, val mistakeCount: Int)

    /**
     * A completion found by CompletionFinder
     */
    private data class Completion(
        val surah: Int,
        val startDate: String,
        val endDate: String,
        val startTimestamp: Long,
        val endTimestamp: Long,
        val startAyah: Int,
        val endAyah: Int,
        val contributingReviewedAyahs: List<ReviewedAyah>
    )

    /**
     * Holds progress in mutable fields that are never rewound, so each instance serves a single
     * findAllCompletions call.
     */
    private class CompletionFinder(
        private val surahNumber: Int,
        private val requiredAyahCount: Int,
        private val allReviewedAyahs: List<ReviewedAyah>,
        private val strict: Boolean,
        private val minAyahHash: Int,
        private val maxAyahHash: Int,
    ) {
        /**
         * Index of the next review to read; it only moves forward, including across completions.
         */
        private var currentPosition = 0
        /**
         * Distinct hashes in the current attempt, used by the completeness checks.
         */
        private val currentAttemptAyahs = mutableSetOf<Int>()
        /**
         * Every review in the current attempt, in order and with repeats, used for dates and MPP.
         */
        private val currentContributingReviews = mutableListOf<ReviewedAyah>()
        private var attemptStartedWithMin = false

        /**
         * Get ALL completions within this scope
         */
        fun findAllCompletions(): List<Completion> {
            val completions = mutableListOf<Completion>()

            while (currentPosition < allReviewedAyahs.size) {
                val reviewedAyah = allReviewedAyahs[currentPosition]

                // Example in strict mode with hashes 2001 to 2003: reviews 2002, 2001, 2002, 2003
                // skip the first 2002, open at 2001, and complete at 2003 with three contributing
                // reviews.
                if (strict) {
                    when {
                        currentAttemptAyahs.isEmpty() -> {
                            // When only one ayah is memorized, min equals max, so each review of
                            // it is its own completion.
                            if (reviewedAyah.ayahHash == minAyahHash) {
                                attemptStartedWithMin = true
                                currentAttemptAyahs.add(reviewedAyah.ayahHash)
                                currentContributingReviews.add(reviewedAyah)
                            }
                        }
                        attemptStartedWithMin -> {
                            currentAttemptAyahs.add(reviewedAyah.ayahHash)
                            currentContributingReviews.add(reviewedAyah)
                        }
                        else -> {
                            // Attempt invalid, keep looking for next start
                        }
                    }
                } else {
                    // Non-strict mode accepts every review, so an attempt may start and end on any
                    // ayah.
                    currentAttemptAyahs.add(reviewedAyah.ayahHash)
                    currentContributingReviews.add(reviewedAyah)
                }
                // Advancing before the check means the next attempt begins with the following
                // review.
                currentPosition++

                if (isComplete()) {
                    // Found a completion! Record it and start a new attempt from the next position
                    buildCompletion()?.let {
                        completions.add(it)
                        // The reset runs only when a completion was built; otherwise the attempt
                        // keeps growing.
                        resetAttempt()
                    }
                }
            }

            return completions
        }

        /**
         * Check if current attempt is complete
         */
        private fun isComplete(): Boolean {
            if (!strict) {
                // This counts distinct ayahs, so repeated reviews of one ayah don't finish an
                // attempt.
                return currentAttemptAyahs.size >= requiredAyahCount
            }

            if (!attemptStartedWithMin) return false

            // Every integer from minAyahHash to maxAyahHash must appear, not only the memorized
            // hashes.
            val allRequired = (minAyahHash..maxAyahHash).toSet()
            if (!currentAttemptAyahs.containsAll(allRequired)) return false

            val lastAdded = currentContributingReviews.lastOrNull() ?: return false
            // If the maximum was reviewed before a gap was filled, the attempt goes on until the
            // maximum is reviewed again.
            return lastAdded.ayahHash == maxAyahHash
        }

        /**
         * Build a Completion from the current attempt (if valid)
         */
        private fun buildCompletion(): Completion? {
            if (currentContributingReviews.isEmpty()) return null

            val firstReview = currentContributingReviews.first()
            val lastReview = currentContributingReviews.last()

            // startAyah and endAyah come from the surah's min and max hashes, not from the first
            // and last reviews, which can differ in non-strict mode.
            return Completion(
                surah = surahNumber,
                startDate = firstReview.date,
                endDate = lastReview.date,
                startTimestamp = firstReview.timestamp,
                endTimestamp = lastReview.timestamp,
                startAyah = hashToAyah(minAyahHash).second.toInt(),
                endAyah = hashToAyah(maxAyahHash).second.toInt(),
                contributingReviewedAyahs = currentContributingReviews.toList()
            )
        }

        /**
         * Reset to start a new attempt from the current position
         */
        private fun resetAttempt() {
            // currentPosition is left alone, so reviews already consumed are not reused by later
            // attempts.
            currentAttemptAyahs.clear()
            currentContributingReviews.clear()
            attemptStartedWithMin = false
        }
    }
}
