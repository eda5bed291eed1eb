package ai.zenvovo.shared.srs

import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.IdType
import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Page
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.expandAyahRangeToHashList
import ai.zenvovo.shared.wird.fractionOfPage
import ai.zenvovo.shared.wird.ayahRange
import ai.zenvovo.shared.wird.maxId
import ai.zenvovo.shared.wird.minId
import ai.zenvovo.shared.wird.newPage
import ai.zenvovo.shared.wird.newQuranRange
import ai.zenvovo.shared.wird.pageNumber
import ai.zenvovo.shared.wird.wordToHash
import ai.zenvovo.shared.wird.startOfDay
import ai.zenvovo.shared.wird.nowMs
import ai.zenvovo.shared.wird.getLocalDateFromString
import ai.zenvovo.shared.wird.getStringifiedDate
import ai.zenvovo.shared.wird.curTZ

import fsrs.Card
import fsrs.FSRSValidationError
import fsrs.Rating
import fsrs.RecordLogItem
import fsrs.State
import fsrs.createEmptyCard

import kotlin.math.floor
import kotlin.math.min
import kotlin.math.round

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone

/**
 * 1E08 keeps 8 decimal places. For example, a coverage sum of 0.999999999997 rounds to 1.0 and
 * passes a 1.0 threshold.
 */
const val COVERAGE_PRECISION: Double = 1E08

private const val MILLISECONDS_IN_DAY: Long = 24L * 60 * 60 * 1000

/**
 * A page with no FSRS history whose memorized coverage reaches 80% is listed as completed rather
 * than scheduled.
 */
const val MIN_COLD_START_COVERAGE: Double = 0.8

/**
 * Five minutes. This is the minimum gap before a repeated or earlier ayah can open a new review
 * window.
 */
const val NEW_COMPLETION_THRESHOLD_MS: Long = 300_000L

const val PAGE_COMPLETION_COVERAGE: Double = 1.0

/** Rounds to 8 decimal places to avoid floating-point drift in grade thresholds. */
fun roundToCoveragePrecision(value: Double): Double =
  round(value * COVERAGE_PRECISION.toDouble()) / COVERAGE_PRECISION

/**
 * Returns full SRS results (schedules, completed pages, page-level mistake aggregates) from
 * immutable session rows and derived RememorizeLog rows.
 *
 * @param sessions Session rows to compute stats from.
 * @param memorizedAyahs Ayah IDs currently marked as memorized from live state.
 * @param rememorizeLog Derived RememorizeLog rows. Pass an empty list when there are
 *   none.
 * @param fsrs SRS engine implementation.
 * @param gradeRubric Active grade rubric.
 * @param inProgressDate Date to compute eager per-page coverage for, or `null`.
 * @param memorizationCutoffs Per-ayah cutoffs; sessions started before an ayah's cutoff don't count for it.
 */
fun computeSrsResults(
  sessions: List<Session>,
  memorizedAyahs: Set<Int>,
  rememorizeLog: List<RememorizeLog>,
  fsrs: SrsEngine,
  gradeRubric: GradeRubric,
  inProgressDate: String? = null,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE,
  memorizationCutoffs: Map<Int, Long> = emptyMap()
): SrsResults {
  val stats = computeSessionStats(
    sessions = sessions,
    memorizedAyahs = memorizedAyahs,
    rememorizeLog = rememorizeLog,
    pageCoverageThreshold = pageCoverageThreshold,
    memorizationCutoffs = memorizationCutoffs
  )
  return computeSrsResultsFromStats(
    stats = stats,
    maxSessionUpdatedAt = sessions.maxOfOrNull { it.updatedAt } ?: 0L,
    rememorizeLogLength = rememorizeLog.size,
    memorizedAyahs = memorizedAyahs,
    fsrs = fsrs,
    gradeRubric = gradeRubric,
    inProgressDate = inProgressDate,
    pageCoverageThreshold = pageCoverageThreshold
  )
}

/**
 * Returns the ayah ids in a session's range that are memorized and were not recited before
 * their memorization cutoff.
 */
internal fun countedAyahIds(
  session: Session,
  memorizedAyahs: Set<Int>,
  memorizationCutoffs: Map<Int, Long>
): List<Int> {
  val rangeAyahs = expandAyahRangeToHashList(
    startSurah = session.startSurahNumber,
    startAyah = session.startAyahNumber,
    endSurah = session.endSurahNumber,
    endAyah = session.endAyahNumber
  )
  // With no cutoffs this gives the same result as the general filter below, without the map
  // lookups.
  if (memorizationCutoffs.isEmpty()) {
    return rangeAyahs.filter { memorizedAyahs.contains(it) }
  }
  // Ayahs without a cutoff always count. A session that starts exactly at the cutoff counts,
  // because the comparison is strict.
  return rangeAyahs.filter { ayahId ->
    memorizedAyahs.contains(ayahId) &&
      !(memorizationCutoffs[ayahId]?.let { session.startedAt < it } ?: false)
  }
}

/**
 * Computes per-date ayah, page, and forgotten stats from immutable sessions. Reviewed pages
 * are the review windows whose coverage meets the page's memorized ratio times
 * [pageCoverageThreshold].
 */
fun computeSessionStats(
  sessions: List<Session>,
  memorizedAyahs: Set<Int>,
  rememorizeLog: List<RememorizeLog>,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE,
  memorizationCutoffs: Map<Int, Long> = emptyMap()
): Map<String, DateEntry> {
  val stats = computeAyahStats(sessions, memorizedAyahs, memorizationCutoffs)
  val pageMemorizationRatios = computePageMemorizationRatios(memorizedAyahs)
  stats.values.forEach { dateEntry ->
    processAyahStatsToPageStats(
      dateEntry = dateEntry,
      pageMemorizationRatios = pageMemorizationRatios,
      pageCoverageThreshold = pageCoverageThreshold
    )
  }
  return applyRememorizeLog(stats, rememorizeLog)
}

/** Aggregates immutable sessions into per-date ayah review events and live mistake rollups. */
fun computeAyahStats(
  sessions: List<Session>,
  memorizedAyahs: Set<Int>,
  memorizationCutoffs: Map<Int, Long> = emptyMap()
): Map<String, DateEntry> {
  val stats = mutableMapOf<String, DateEntry>()

  sessions.forEach { session ->
    val ayahIds = countedAyahIds(session, memorizedAyahs, memorizationCutoffs)
    // A session with no counted ayahs creates no date entry, and its mistakes are ignored.
    if (ayahIds.isEmpty()) return@forEach

    val day = stats.getOrPut(session.date) { DateEntry(mutableMapOf(), mutableMapOf()) }
    val timestamp = session.createdAt
    ayahIds.forEach {
      // Each session adds one review per counted ayah, stamped with the session's createdAt.
      // Several sessions on the same date stack up in the ayah's list.
      day.byAyah.getOrPut(it) { mutableListOf() }.add(
        AyahReview(timestamp, 0, 0, 0, 0))
    }

    // These sets are per session. A word hit by several mistakes adds to mistakeWords once, while
    // mistakes still counts every mistake. A word adds to peekedWords only if the mistake that
    // first counted it was a peek.
    val countedWords = mutableSetOf<Int>()
    val peekedWords = mutableSetOf<Int>()
    for (mistake in session.mistakes ?: emptyList()) {
      if (mistake.removedAt != null) continue
      // Mistakes attach to the latest review of their ayah on this date. Mistakes on ayahs that
      // have no review on this date are dropped.
      val review = day.byAyah[mistake.ayah]?.lastOrNull() ?: continue
      review.mistakes += 1
      val peeked = mistake.mistakeType == MistakeType.PEEKED_WORDS
      if (peeked) review.peeks += 1
      for (position in mistake.positions) {
        val hash = wordToHash(position.surahNumber, position.ayahNumber, position.wordNumber)
        if (countedWords.add(hash)) {
          review.mistakeWords += 1
          if (peeked && peekedWords.add(hash)) review.peekedWords += 1
        }
      }
    }
  }

  return stats
}

/**
 * Splits an ascending timestamped review sequence into review windows: a new window starts when
 * the gap to the previous event exceeds [NEW_COMPLETION_THRESHOLD_MS] and the ayah is at or
 * before the current window's first ayah. Later duplicates of an ayah within a window are dropped.
 */
fun srsReviewWindows(reviews: List<AyahReviewWithId>): List<List<AyahReviewWithId>> {
  if (reviews.isEmpty()) return emptyList()

  val windows = mutableListOf<List<AyahReviewWithId>>()
  var window = mutableListOf<AyahReviewWithId>()
  var prevTimestamp = reviews[0].timestamp
  var prevAyahId = reviews[0].ayahId

  // A new window starts only when both hold: the gap since the previous event is over 5 minutes,
  // and the ayah id is at or below the window's first ayah. prevAyahId changes only on a split, so
  // it always holds the window's first ayah. For example, in a window starting at ayah 10, ayah 12
  // seen six minutes later stays in the window, but ayah 10 or 8 opens a new one.
  reviews.forEach { event ->
    if (window.isNotEmpty() &&
      event.timestamp - prevTimestamp > NEW_COMPLETION_THRESHOLD_MS &&
      event.ayahId <= prevAyahId
    ) {
      windows.add(window)
      window = mutableListOf(event)
      prevAyahId = event.ayahId
    } else if (window.none { it.ayahId == event.ayahId }) {
      window.add(event)
    }
    // This runs for dropped duplicates too, so the gap is measured from the latest event of any
    // kind, not from the latest kept one.
    prevTimestamp = event.timestamp
  }

  if (window.isNotEmpty()) windows.add(window)
  return windows
}

/** Sums the ayah fractions of page covered by a window. */
fun windowCoverage(window: List<AyahReviewWithId>): Double =
  window.fold(0.0) { acc, event -> acc + Ayah(event.ayahId).fractionOfPage() }

/**
 * Whether a review window completes its page. Both sides are rounded to 8 decimal places to
 * avoid floating-point error.
 */
fun isReview(
  coverage: Double,
  pageMemorizationRatio: Double,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE
): Boolean = roundToCoveragePrecision(coverage) >=
  roundToCoveragePrecision(pageMemorizationRatio * pageCoverageThreshold)

/** Normalizes a date entry into ascending per-page ayah reviews. */
fun buildPageAyahReviews(dateEntry: DateEntry): Map<Int, List<AyahReviewWithId>> {
  val map = mutableMapOf<Int, MutableList<AyahReviewWithId>>()
  val sortedAyahIds = dateEntry.byAyah.keys.sorted()
  for (ayahId in sortedAyahIds) {
    val pageId = pageOfAyah(ayahId)
    val reviews = dateEntry.byAyah[ayahId] ?: continue
    for (review in reviews) {
      map.getOrPut(pageId) { mutableListOf() }.add(
        AyahReviewWithId(
          ayahId = ayahId,
          timestamp = review.timestamp,
          mistakes = review.mistakes,
          mistakeWords = review.mistakeWords,
          peeks = review.peeks,
          peekedWords = review.peekedWords
        )
      )
    }
  }
  map.values.forEach { list ->
    list.sortWith(compareBy({ it.timestamp }, { it.ayahId }))
  }
  return map
}

/** Returns each page's total covered ayah fraction for the memorized ayah set, indexed by `pageId - 1`. */
fun computePageMemorizationRatios(memorizedAyahs: Set<Int>): List<Double> {
  // Entry i belongs to the i-th page of the range. Callers index it with pageId - 1.
  return newQuranRange(
    newPage(Page::class.minId()),
    newPage(Page::class.maxId())
  ).map { page -> pageMemorizationRatio(page.id, memorizedAyahs) }
}

/** Returns the total covered ayah fraction for [pageId] in [memorizedAyahs]. */
fun pageMemorizationRatio(pageId: Int, memorizedAyahs: Set<Int>): Double {
  var total = 0.0
  Page(pageId).ayahRange().forEach { ayah ->
    if (memorizedAyahs.contains(ayah.id)) {
      total += ayah.fractionOfPage()
    }
  }
  return total
}

/**
 * Computes the current reading day's per-page coverage for eager display. Replays the date's
 * ayah reviews into review windows per page and reports the coverage of the latest window,
 * normalized by the page's memorized ratio times [pageCoverageThreshold] and capped at 1.0.
 * Pages whose latest window is already banked report 0.0; pages with
 * `pageMemorizationRatio <= 0` are omitted.
 */
fun computeTodayInProgressCoverage(
  todayEntry: DateEntry,
  memorizedAyahs: Set<Int>,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE
): Map<Int, Double> {
  val result = mutableMapOf<Int, Double>()
  val pages = buildPageAyahReviews(todayEntry)
  for ((pageId, reviewEvents) in pages) {
    val ratio = pageMemorizationRatio(pageId, memorizedAyahs)
    // Pages with nothing memorized are skipped. This also keeps the division by required below
    // away from zero.
    if (ratio <= 0.0) continue
    val latest = srsReviewWindows(reviewEvents).lastOrNull() ?: continue
    val coverage = windowCoverage(latest)
    val required = ratio * pageCoverageThreshold
    // A window that is already banked shows 0.0. Otherwise the value is the fraction of the
    // requirement met, e.g. ratio 0.6 and coverage 0.3 give 0.5.
    result[pageId] = if (isReview(coverage, ratio, pageCoverageThreshold)) {
      0.0
    } else {
      min(1.0, coverage / required)
    }
  }
  return result
}

/** Extracts a [DateEntry] for [date] from a session list. Helper for coverage recomputation. */
fun computeDayEntry(
  sessions: List<Session>,
  memorizedAyahs: Set<Int>,
  date: String,
  memorizationCutoffs: Map<Int, Long> = emptyMap()
): DateEntry? = computeAyahStats(sessions, memorizedAyahs, memorizationCutoffs)[date]

/** Recomputes the eager per-page coverage for [inProgressDate] from the live session list. */
fun computeTodayInProgressCoverageFromSessions(
  sessions: List<Session>,
  memorizedAyahs: Set<Int>,
  inProgressDate: String,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE,
  memorizationCutoffs: Map<Int, Long> = emptyMap()
): Map<Int, Double> {
  val entry = computeDayEntry(sessions, memorizedAyahs, inProgressDate, memorizationCutoffs)
    ?: return emptyMap()
  return computeTodayInProgressCoverage(entry, memorizedAyahs, pageCoverageThreshold)
}

/** Transforms ayah-level review entries for one date into completed page-level reviews. */
private fun processAyahStatsToPageStats(
  dateEntry: DateEntry,
  pageMemorizationRatios: List<Double>,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE
) {
  val pages = buildPageAyahReviews(dateEntry)
  for ((pageId, reviewEvents) in pages) {
    val pageMemorizationRatio = pageMemorizationRatios[pageId - 1]
    val pageReviews = srsReviewWindows(reviewEvents).mapNotNull { window ->
      if (isReview(windowCoverage(window), pageMemorizationRatio, pageCoverageThreshold)) {
        buildPageReviews(
          pageCoverage = windowCoverage(window),
          curPageAyahIds = window.map { it.ayahId },
          ayahReviews = window
        )
      } else {
        null
      }
    }
    // Pages with no banked window get no byPage key.
    if (pageReviews.isNotEmpty()) {
      dateEntry.byPage.getOrPut(pageId) { mutableListOf() }.addAll(pageReviews)
    }
  }
}

/** Builds one page review from the first ayah review of each listed page ayah. */
private fun buildPageReview(
  pageCoverage: Double,
  curPageAyahIds: List<Int>,
  byAyah: Map<Int, MutableList<AyahReview>>
): PageReview {
  // The timestamp starts at Long.MAX_VALUE so the loop below keeps the earliest review. It stays
  // MAX_VALUE if no listed ayah has a review.
  val pageReview = PageReview(
    timestamp = Long.MAX_VALUE,
    mistakes = 0,
    mistakeWords = 0,
    peeks = 0,
    peekedWords = 0,
    mpp = 0.0,
    fractionOfPage = pageCoverage,
    ayahIds = curPageAyahIds
)

  // Windows hold each ayah at most once, so first is that ayah's only review.
  val firstReviewsPerAyah = curPageAyahIds.mapNotNull { ayahId ->
    byAyah[ayahId]?.firstOrNull()
  }

  for (review in firstReviewsPerAyah) {
    pageReview.timestamp = min(pageReview.timestamp, review.timestamp)
    pageReview.mistakes += review.mistakes
    pageReview.mistakeWords += review.mistakeWords
    pageReview.peeks += review.peeks
    pageReview.peekedWords += review.peekedWords
  }
  // mpp is mistakes per full page: 2 mistakes on 0.5 coverage give 4.0.
  pageReview.mpp = pageReview.mistakes / pageReview.fractionOfPage
  return pageReview
}

/** Builds one page review from a completed ascending ayah-review window. */
fun buildPageReviews(
  pageCoverage: Double,
  curPageAyahIds: List<Int>,
  ayahReviews: List<AyahReviewWithId>
): PageReview {
  val byAyah = mutableMapOf<Int, MutableList<AyahReview>>()
  for (review in ayahReviews) {
    byAyah.getOrPut(review.ayahId) { mutableListOf() }.add(
      AyahReview(
        timestamp = review.timestamp,
        mistakes = review.mistakes,
        mistakeWords = review.mistakeWords,
        peeks = review.peeks,
        peekedWords = review.peekedWords
      )
    )
  }
  return buildPageReview(pageCoverage, curPageAyahIds, byAyah)
}

/** Records rememorized pages and ayahs as forgotten on their dates. */
private fun applyRememorizeLog(
  stats: Map<String, DateEntry>,
  rememorizeLog: List<RememorizeLog>
): Map<String, DateEntry> {
  // With no log rows, the input map itself is returned.
  if (rememorizeLog.isEmpty()) return stats
  val result = stats.toMutableMap()
  for (entry in rememorizeLog) {
    // A date that has only rememorize rows gets an entry with empty ayah and page maps.
    val dateEntry = result.getOrPut(entry.date) {
      DateEntry(mutableMapOf(), mutableMapOf(), Forgotten())
    }
    if (dateEntry.forgotten == null) dateEntry.forgotten = Forgotten()
    val forgotten = dateEntry.forgotten!!
    // Rememorize rows with other id types are ignored.
    when (entry.quranId.type) {
      IdType.Page -> {
        // copy replaces dateEntry.forgotten, so the add must go through dateEntry.forgotten and
        // not the local val.
        if (forgotten.pages == null) dateEntry.forgotten = forgotten.copy(pages = mutableSetOf())
        dateEntry.forgotten?.pages?.add(entry.quranId.id)
      }
      IdType.Ayah -> {
        if (forgotten.ayahs == null) dateEntry.forgotten = forgotten.copy(ayahs = mutableSetOf())
        dateEntry.forgotten?.ayahs?.add(entry.quranId.id)
      }
      else -> Unit
    }
  }
  return result
}

/**
 * Aggregates date-level SRS stats into FSRS-backed per-page schedules.
 *
 * @param stats Date-keyed SRS stats, usually from [computeSessionStats].
 * @param maxSessionUpdatedAt Maximum session `updated_at` represented by [stats].
 * @param rememorizeLogLength Number of derived RememorizeLog rows represented by
 *   [stats].
 * @param memorizedAyahs Ayah IDs currently marked as memorized.
 * @param fsrs SRS engine implementation.
 * @param gradeRubric Active grade rubric.
 * @param initialByPage Initial per-page SRS record stacks.
 * @param inProgressDate Date to compute eager per-page coverage for, or `null`.
 */
fun computeSrsResultsFromStats(
  stats: Map<String, DateEntry>,
  maxSessionUpdatedAt: Long,
  rememorizeLogLength: Int,
  memorizedAyahs: Set<Int>,
  fsrs: SrsEngine,
  gradeRubric: GradeRubric,
  initialByPage: Map<Int, List<SrsRecord>> = emptyMap(),
  inProgressDate: String? = null,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE
): SrsResults {
  // Each stack is copied into a new list, so appending records never grows the caller's lists.
  val byPage = initialByPage.mapValues { it.value.toMutableList() }.toMutableMap()

  val zoneId = curTZ()

  // Replay dates in ascending order.
  val sortedDates = stats.entries.sortedBy { it.key }

  for ((key, value) in sortedDates) {
    // Forget events are dated at the local start of their day.
    val date = getLocalDateFromString(key).startOfDay(zoneId)

    // Forgets are applied before the same date's reviews, so those reviews chain off the
    // Relearning card.
    val pages = value.forgotten?.pages
    if (pages != null) {
      for (pageId in pages) {
        val curPageEvents = byPage[pageId]
        val curPageEvent = curPageEvents?.lastOrNull()
        // A page with no record stack has nothing to forget and is skipped.
        if (curPageEvent == null) continue
        val fsrsCard = toFsrsCard(curPageEvent.card)
        val forgotRecord = fsrs.forget(fsrsCard, date)

        // Forgotten pages restart in Relearning.
        val updatedRecord = forgotRecord.copy(
          card = forgotRecord.card.copy(state = State.Relearning)
        )
        val srsRecord = fromFsrsRecord(updatedRecord)
        byPage.getOrPut(pageId) { mutableListOf() }.add(srsRecord)
      }
    }

    for ((pageId, pageReviews) in value.byPage) {
      val events = byPage.getOrPut(pageId) { mutableListOf() }
      val lastRecord = events.lastOrNull()
      val secondLastRecord = events.getOrNull(events.size - 2)

      // The card is rebuilt from the stored stack. reps counts every stored record, forget records
      // included, and lapses counts records rated Again.
      var curCard = if (lastRecord != null) {
        Card(
          due = Instant.fromEpochMilliseconds(lastRecord.card.due),
          stability = lastRecord.card.stability,
          difficulty = lastRecord.card.difficulty,
          elapsed_days = if (secondLastRecord != null && secondLastRecord.log.review != null) {
            // Whole days, truncated: 47 hours apart gives 1.
            daysBetween(secondLastRecord.log.review, lastRecord.log.review)
          } else {
            0
          },
          scheduled_days = daysBetween(lastRecord.log.review, lastRecord.card.due),
          learning_steps = lastRecord.card.learningSteps,
          reps = events.size,
          lapses = events.count { it.log.rating == Rating.Again },
          state = lastRecord.card.state,
          last_review = Instant.fromEpochMilliseconds(lastRecord.log.review)
        )
      } else {
        // This is the page's first-ever review.
        createEmptyCard()
      }

      for (reviewEvent in pageReviews) {
        val reviewDate = Instant.fromEpochMilliseconds(reviewEvent.timestamp)
        val rating = calculateRating(reviewEvent.mpp, gradeRubric)
        val record = fsrs.next(curCard, reviewDate, rating)

        // Align review due dates to the start of their local day.
        val record2 = if (
          record.card.scheduled_days >= 1 &&
          record.card.state == State.Review
        ) {
          record.copy(
            card = record.card.copy(
              due = record.card.due.startOfDay(zoneId)
            )
          )
        } else {
          record
        }

        events.add(fromFsrsRecord(record2))
        // Each review on the date chains off the previous result.
        curCard = record2.card
      }
    }
  }

  // Ensure all pages are initialized.
  newQuranRange(
    newPage(Page::class.minId()),
    newPage(Page::class.maxId())
  ).forEach { page ->
    byPage.getOrPut(page.id) { mutableListOf() }
  }

  // Cold-start semantics: pages that already meet [MIN_COLD_START_COVERAGE] memorized coverage
  // and have no FSRS history yet are treated as already learned.
  val completedPageList = mutableListOf<Int>()
  val range = newQuranRange(
    newPage(Page::class.minId()),
    newPage(Page::class.maxId())
  )
  for (page in range) {
    val events = byPage[page.id]
    // Any page with history is scheduled normally and never cold-started.
    if (events != null && events.isNotEmpty()) continue
    var coverage = 0.0
    for (ayah in page.ayahRange()) {
      if (memorizedAyahs.contains(ayah.id)) {
        coverage += ayah.fractionOfPage()
      }
    }
    // Coverage is rounded first, so 0.79999999999 counts as 0.8 and qualifies.
    if (roundToCoveragePrecision(coverage) >= MIN_COLD_START_COVERAGE) {
      completedPageList.add(page.id)
      // Completed pages carry no record stack.
      byPage.remove(page.id)
    } else {
      byPage.getOrPut(page.id) { mutableListOf() }
    }
  }

  val now = nowMs()
  val lastDateEntry = sortedDates.lastOrNull()
  // Falls back to today's date string when stats is empty.
  val resolvedDate = lastDateEntry?.key ?: getStringifiedDate(now)

  val coverageByPage = if (inProgressDate != null) {
    // Only byAyah of this entry is used, so pages banked earlier in replay still show their
    // trailing-window coverage.
    val dateEntry = stats[inProgressDate]
    if (dateEntry == null) {
      emptyMap()
    } else {
      computeTodayInProgressCoverage(dateEntry, memorizedAyahs, pageCoverageThreshold)
    }
  } else {
    emptyMap()
  }

  return SrsResults(
    byPage,
    mutableMapOf(),
    completedPageList,
    maxSessionUpdatedAt,
    resolvedDate,
    rememorizeLogLength,
    now,
    now,
    coverageByPage
  )
}

/** Maps a review MPP to the best matching grade from the configured rubric thresholds. */
fun calculateRating(mpp: Double, gradeRubric: GradeRubric): Rating {
  val roundedMpp = roundToCoveragePrecision(mpp)
  val easy = gradeRubric.easy
  // Thresholds are tried from easy to hard, each inclusive, and a null threshold is skipped. With
  // easy 0.5, good 1.0 and hard 2.0, an mpp of 1.0 gives Good and 2.5 gives Again. Manual is never
  // returned.
  if (easy != null && roundedMpp <= easy) return Rating.Easy
  val good = gradeRubric.good
  if (good != null && roundedMpp <= good) return Rating.Good
  val hard = gradeRubric.hard
  if (hard != null && roundedMpp <= hard) return Rating.Hard
  return Rating.Again
}

/** Converts an FSRS record's card to a snapshot card, aligning review due dates to the start of day. */
private fun alignedCard(record: RecordLogItem, tz: TimeZone): SrsRecordCard {
  val due = if (
    record.card.scheduled_days >= 1 &&
    record.card.state == State.Review
  ) {
    record.card.due.startOfDay(tz)
  } else {
    record.card.due
  }
  return SrsRecordCard(
    state = record.card.state,
    due = due.toEpochMilliseconds(),
    stability = record.card.stability,
    difficulty = record.card.difficulty,
    elapsedDays = record.card.elapsed_days.toDouble(),
    scheduledDays = record.card.scheduled_days.toDouble(),
    learningSteps = record.card.learning_steps,
    reps = record.card.reps,
    lapses = record.card.lapses,
    lastReview = record.card.last_review?.toEpochMilliseconds()
  )
}

/**
 * Computes the Again/Hard/Good/Easy cards for [card] graded at [reviewDate], aligned like SRS
 * record due dates. [tz] defaults to the local zone.
 */
@Throws(FSRSValidationError::class)
fun computeCardsAfterGrades(
  card: SrsRecordCard,
  reviewDate: Instant,
  fsrs: SrsEngine,
  tz: TimeZone = curTZ()
): GradeCards {
  // repeat yields all four rated outcomes from one card, so each grade can be previewed.
  val log = fsrs.repeat(toFsrsCard(card), reviewDate)
  return GradeCards(
    again = alignedCard(log.get(Rating.Again), tz),
    hard = alignedCard(log.get(Rating.Hard), tz),
    good = alignedCard(log.get(Rating.Good), tz),
    easy = alignedCard(log.get(Rating.Easy), tz)
  )
}

/**
 * The highest integer `m` with `m / denominator <= maxMpp` — the most mistakes at which a
 * review on a `denominator`-coverage page is still graded under [maxMpp]. Null when
 * [maxMpp] is null; `-1` when the denominator is not positive.
 */
fun maxMistakesForThreshold(maxMpp: Double?, mppDenominator: Double): Int? {
  // -1 means no mistake count can satisfy the threshold.
  if (maxMpp == null) return null
  if (mppDenominator <= 0) return -1
  val raw = maxMpp * mppDenominator
  // Returning early here keeps m + 1 below from overflowing Int.
  if (raw >= Int.MAX_VALUE) return Int.MAX_VALUE
  var m = floor(raw).toInt()
  // Correct the floating-point estimate against the exact (rounded) rubric comparison — the
  // same comparison calculateRating applies — by bumping while the next integer still qualifies.
  if (roundToCoveragePrecision((m + 1) / mppDenominator) <= maxMpp) m += 1
  // When maxMpp is negative, m is negative, this check is skipped, and the negative value is
  // returned.
  if (m >= 0 && roundToCoveragePrecision(m / mppDenominator) > maxMpp) m -= 1
  return m
}

/**
 * Computes the in-progress trailing window for one page from a session list. Thin wrapper
 * over [computeDayEntry] + [trailingWindowForPage]; returns null when the page has no review
 * events on [date].
 */
fun computeTrailingWindowForPage(
  sessions: List<Session>,
  memorizedAyahs: Set<Int>,
  pageId: Int,
  date: String,
  pageMemorizationRatio: Double,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE,
  memorizationCutoffs: Map<Int, Long> = emptyMap()
): TrailingWindowInfo? {
  val dateEntry = computeDayEntry(sessions, memorizedAyahs, date, memorizationCutoffs) ?: return null
  return trailingWindowForPage(dateEntry, pageId, pageMemorizationRatio, pageCoverageThreshold)
}

/**
 * Pending page reviews for one page: review windows banked in [combined] that contain a
 * timestamp from [pendingTimestamps] and whose start marker `(timestamp, ayahId)` is not
 * already a banked window start in [stored]. Empty when [pendingTimestamps] is empty.
 */
fun pendingPageReviews(
  stored: DateEntry?,
  combined: DateEntry,
  pageId: Int,
  pageMemorizationRatio: Double,
  pageCoverageThreshold: Double,
  pendingTimestamps: Set<Long>
): List<PageReview> {
  // With nothing pending, no window can qualify.
  if (pendingTimestamps.isEmpty()) return emptyList()
  val combinedEvents = buildPageAyahReviews(combined)[pageId] ?: return emptyList()
  val storedEvents = stored?.let { buildPageAyahReviews(it)[pageId] } ?: emptyList()
  fun banked(window: List<AyahReviewWithId>) = isReview(
    windowCoverage(window), pageMemorizationRatio, pageCoverageThreshold
  )
  fun start(window: List<AyahReviewWithId>) = window.first().timestamp to window.first().ayahId
  // A banked stored window is identified by its first (timestamp, ayahId). Combined windows with
  // the same start were already counted and are excluded.
  val committedStarts = srsReviewWindows(storedEvents).filter(::banked).mapTo(HashSet(), ::start)
  return srsReviewWindows(combinedEvents).mapNotNull { window ->
    if (
      window.any { it.timestamp in pendingTimestamps } &&
      banked(window) &&
      start(window) !in committedStarts
    ) {
      buildPageReviews(windowCoverage(window), window.map { it.ayahId }, window)
    } else {
      null
    }
  }
}

/** A brand-new page card due at [at]. */
fun newPageCard(at: Instant): SrsRecordCard = SrsRecordCard(
  state = State.New,
  due = at.toEpochMilliseconds(),
  stability = 0.0,
  difficulty = 0.0,
  elapsedDays = 0.0,
  scheduledDays = 0.0,
  reps = 0,
  lapses = 0,
  lastReview = null
)

/**
 * Grades [reviews] (ascending timestamp) against [storedCard], chaining each grade off the
 * previous pending grade's card. Returns the final chained grade, or null for no reviews.
 */
@Throws(FSRSValidationError::class)
fun gradePendingReviews(
  storedCard: SrsRecordCard?,
  reviews: List<PageReview>,
  fsrs: SrsEngine,
  gradeRubric: GradeRubric
): PendingReview? {
  var pending: PendingReview? = null
  for (review in reviews) {
    val at = Instant.fromEpochMilliseconds(review.timestamp)
    // The first review chains off the stored card, or off a New card due at that review when
    // nothing is stored. Each later review chains off the previous pending card.
    val base = pending?.card ?: (storedCard ?: newPageCard(at))
    val cards = computeCardsAfterGrades(base, at, fsrs)
    pending = when (calculateRating(review.mpp, gradeRubric)) {
      Rating.Easy -> PendingReview("easy", cards.easy)
      Rating.Good -> PendingReview("good", cards.good)
      Rating.Hard -> PendingReview("hard", cards.hard)
      // Manual is graded like Again.
      Rating.Again, Rating.Manual -> PendingReview("again", cards.again)
    }
  }
  return pending
}

/**
 * Builds the trailing (in-progress) review window for a single page on one date: its coverage,
 * total mistakes, ayah ids, first ayah id, the last review timestamp of the page, the earliest
 * timestamp in the window, and whether the window is already banked. Returns null when the
 * page has no review events on the date.
 */
fun trailingWindowForPage(
  entry: DateEntry,
  pageId: Int,
  pageMemorizationRatio: Double,
  pageCoverageThreshold: Double = PAGE_COMPLETION_COVERAGE
): TrailingWindowInfo? {
  val reviewEvents = buildPageAyahReviews(entry)[pageId] ?: return null
  if (reviewEvents.isEmpty()) return null
  val windows = srsReviewWindows(reviewEvents)
  val trailing = windows.lastOrNull() ?: return null
  val fraction = windowCoverage(trailing)
  val totalMistakes = trailing.sumOf { it.mistakes }
  val ayahIds = trailing.map { it.ayahId }
  val firstAyahId = trailing.first().ayahId
  // This is taken from all of the page's events, so it can be a duplicate that the trailing window
  // dropped.
  val lastTimestamp = reviewEvents.last().timestamp
  // Events are ascending, so this is the window's first event.
  val minAyahTimestamp = trailing.minOf { it.timestamp }
  val banked = isReview(fraction, pageMemorizationRatio, pageCoverageThreshold)
  return TrailingWindowInfo(
    fraction,
    totalMistakes,
    ayahIds,
    firstAyahId,
    lastTimestamp,
    minAyahTimestamp,
    banked
  )
}

/** Computes a page's memorized coverage fraction and the memorized ayah ids on the page. */
fun pageMemorizationInfo(pageId: Int, memorizedAyahs: Set<Int>): PageMemorizationInfo {
  var coverage = 0.0
  val memorized = mutableListOf<Int>()
  Page(pageId).ayahRange().forEach { ayah ->
    if (memorizedAyahs.contains(ayah.id)) {
      coverage += ayah.fractionOfPage()
      memorized.add(ayah.id)
    }
  }
  return PageMemorizationInfo(coverage, memorized)
}

/** Converts a snapshot card to the current FSRS card shape. */
fun toFsrsCard(card: SrsRecordCard): Card {
  return Card(
    due = Instant.fromEpochMilliseconds(card.due),
    stability = card.stability,
    difficulty = card.difficulty,
    elapsed_days = card.elapsedDays.toInt(),
    scheduled_days = card.scheduledDays.toInt(),
    learning_steps = card.learningSteps,
    reps = card.reps,
    lapses = card.lapses,
    state = card.state,
    last_review = card.lastReview?.let { Instant.fromEpochMilliseconds(it) }
  )
}

/** Converts a current FSRS record into the snapshot record shape. */
fun fromFsrsRecord(record: RecordLogItem): SrsRecord {
  return SrsRecord(
    card = SrsRecordCard(
      state = record.card.state,
      due = record.card.due.toEpochMilliseconds(),
      stability = record.card.stability,
      difficulty = record.card.difficulty,
      elapsedDays = record.card.elapsed_days.toDouble(),
      scheduledDays = record.card.scheduled_days.toDouble(),
      reps = record.card.reps,
      lapses = record.card.lapses,
      lastReview = record.card.last_review?.toEpochMilliseconds(),
      learningSteps = record.card.learning_steps
    ),
    log = SrsRecordLog(
      state = record.log.state,
      rating = record.log.rating,
      due = record.log.due.toEpochMilliseconds(),
      stability = record.log.stability,
      difficulty = record.log.difficulty,
      elapsedDays = record.log.elapsed_days.toDouble(),
      lastElapsedDays = record.log.last_elapsed_days.toDouble(),
      scheduledDays = record.log.scheduled_days.toDouble(),
      review = record.log.review.toEpochMilliseconds(),
      learningSteps = record.log.learning_steps
    )
  )
}

private fun pageOfAyah(ayahId: Int): Int = Ayah(ayahId).pageNumber()

private fun daysBetween(startMs: Long, endMs: Long): Int {
  val diff = endMs - startMs
  // Integer division truncates toward zero. An end before the start gives zero or a negative
  // count.
  return (diff / MILLISECONDS_IN_DAY).toInt()
}
