/*
 * Reads and writes rows of the ayahStats table through a SqlDriver, converting typed Kotlin values
 * to and from stored columns with the converters held in AyahStats.Adapter. Int fields and the
 * five list fields pass through their own column adapters. Doubles, nullable timestamps and the
 * two trailing Long fields are bound or read directly. The generic selectAll hands each cursor row
 * to a caller's mapper by position, and the no-argument overload uses it to build AyahStats
 * objects. Both write methods run INSERT OR REPLACE and then notify listeners on the ayahStats
 * table, so live queries re-run.
 */
package ai.zenvovo.shared.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Every read and write goes through the same adapter bundle, and TransacterImpl gives transactions
 * over the same driver.
 */
public class AyahStatsQueries(
  driver: SqlDriver,
  private val ayahStatsAdapter: AyahStats.Adapter,
) : TransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 21 follow the SELECT column order, and the mapper receives the values in
   * that same order, so reordering one side alone shifts every later field. Only memorizedAt,
   * lastReadAt and lastReviewedAt may be null. Every other column is read with !!, so a stored
   * NULL in any of them throws when the row is read. Passing "ayahStats" as the watched table is
   * what lets the writers' notifyQueries calls refresh this query.
   */
  public fun <T : Any> selectAll(mapper: (
    id: Int,
    fractionOfPage: Double,
    wordCount: Int,
    memorizedAt: Long?,
    lastReadAt: Long?,
    lastReviewedAt: Long?,
    readCount: Int,
    reviewCount: Int,
    mistakeCount: Int,
    mistakeWordCount: Int,
    ayahAccuracyAvg: Double,
    mistakeCountAvg: Double,
    wordAccuracyAvg: Double,
    mppAvg: Double,
    reviewGapDaysAvg: Double,
    reviewDates: List<String>,
    reviewTimes: List<Long>,
    mistakeCounts: List<Int>,
    mistakeWordCounts: List<Int>,
    reviewGapsDays: List<Int>,
    maxSessionUpdatedAt: Long,
    updatedAt: Long,
  ) -> T): Query<T> = Query(-1226650731, arrayOf("ayahStats"), driver, "AyahStats.sq", "selectAll", """
  |SELECT ayahStats.id, ayahStats.fractionOfPage, ayahStats.wordCount, ayahStats.memorizedAt, ayahStats.lastReadAt, ayahStats.lastReviewedAt, ayahStats.readCount, ayahStats.reviewCount, ayahStats.mistakeCount, ayahStats.mistakeWordCount, ayahStats.ayahAccuracyAvg, ayahStats.mistakeCountAvg, ayahStats.wordAccuracyAvg, ayahStats.mppAvg, ayahStats.reviewGapDaysAvg, ayahStats.reviewDates, ayahStats.reviewTimes, ayahStats.mistakeCounts, ayahStats.mistakeWordCounts, ayahStats.reviewGapsDays, ayahStats.maxSessionUpdatedAt, ayahStats.updatedAt
  |FROM ayahStats
  """.trimMargin()) { cursor ->
    mapper(
      ayahStatsAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getDouble(1)!!,
      ayahStatsAdapter.wordCountAdapter.decode(cursor.getLong(2)!!),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      ayahStatsAdapter.readCountAdapter.decode(cursor.getLong(6)!!),
      ayahStatsAdapter.reviewCountAdapter.decode(cursor.getLong(7)!!),
      ayahStatsAdapter.mistakeCountAdapter.decode(cursor.getLong(8)!!),
      ayahStatsAdapter.mistakeWordCountAdapter.decode(cursor.getLong(9)!!),
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getDouble(14)!!,
      ayahStatsAdapter.reviewDatesAdapter.decode(cursor.getString(15)!!),
      ayahStatsAdapter.reviewTimesAdapter.decode(cursor.getString(16)!!),
      ayahStatsAdapter.mistakeCountsAdapter.decode(cursor.getString(17)!!),
      ayahStatsAdapter.mistakeWordCountsAdapter.decode(cursor.getString(18)!!),
      ayahStatsAdapter.reviewGapsDaysAdapter.decode(cursor.getString(19)!!),
      cursor.getLong(20)!!,
      cursor.getLong(21)!!
    )
  }

  /**
   * Fields are matched purely by position, so swapping two arguments of the same type would
   * compile and silently mix the data. The five Double averages are an example.
   */
  public fun selectAll(): Query<AyahStats> = selectAll { id, fractionOfPage, wordCount, memorizedAt,
      lastReadAt, lastReviewedAt, readCount, reviewCount, mistakeCount, mistakeWordCount,
      ayahAccuracyAvg, mistakeCountAvg, wordAccuracyAvg, mppAvg, reviewGapDaysAvg, reviewDates,
      reviewTimes, mistakeCounts, mistakeWordCounts, reviewGapsDays, maxSessionUpdatedAt, updatedAt
        ->
    AyahStats(
      id,
      fractionOfPage,
      wordCount,
      memorizedAt,
      lastReadAt,
      lastReviewedAt,
      readCount,
      reviewCount,
      mistakeCount,
      mistakeWordCount,
      ayahAccuracyAvg,
      mistakeCountAvg,
      wordAccuracyAvg,
      mppAvg,
      reviewGapDaysAvg,
      reviewDates,
      reviewTimes,
      mistakeCounts,
      mistakeWordCounts,
      reviewGapsDays,
      maxSessionUpdatedAt,
      updatedAt
    )
  }

  /**
   * INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of failing, so
   * writing the same id twice leaves one row holding the latest values.
   */
  public fun insertOrReplace(
    id: Int?,
    fractionOfPage: Double,
    wordCount: Int,
    memorizedAt: Long?,
    lastReadAt: Long?,
    lastReviewedAt: Long?,
    readCount: Int,
    reviewCount: Int,
    mistakeCount: Int,
    mistakeWordCount: Int,
    ayahAccuracyAvg: Double,
    mistakeCountAvg: Double,
    wordAccuracyAvg: Double,
    mppAvg: Double,
    reviewGapDaysAvg: Double,
    reviewDates: List<String>,
    reviewTimes: List<Long>,
    mistakeCounts: List<Int>,
    mistakeWordCounts: List<Int>,
    reviewGapsDays: List<Int>,
    maxSessionUpdatedAt: Long,
    updatedAt: Long,
  ) {
    // The final 22 is the parameter count and must equal both the number of placeholders and the
    // bind indexes 0 to 21.
    driver.execute(1810762024, """
    |INSERT OR REPLACE INTO ayahStats(
    |  id, fractionOfPage, wordCount,
    |  memorizedAt, lastReadAt, lastReviewedAt, readCount, reviewCount, mistakeCount, mistakeWordCount,
    |  ayahAccuracyAvg, mistakeCountAvg, wordAccuracyAvg, mppAvg, reviewGapDaysAvg,
    |  reviewDates, reviewTimes, mistakeCounts, mistakeWordCounts, reviewGapsDays,
    |  maxSessionUpdatedAt, updatedAt
    |) VALUES (
    |  ?, ?, ?,
    |  ?, ?, ?, ?, ?, ?, ?,
    |  ?, ?, ?, ?, ?,
    |  ?, ?, ?, ?, ?,
    |  ?, ?
    |)
    """.trimMargin(), 22) {
      // A null id skips the adapter through ?.let, and SQL NULL is bound in its place.
      bindLong(0, id?.let { ayahStatsAdapter.idAdapter.encode(it) })
      bindDouble(1, fractionOfPage)
      bindLong(2, ayahStatsAdapter.wordCountAdapter.encode(wordCount))
      bindLong(3, memorizedAt)
      bindLong(4, lastReadAt)
      bindLong(5, lastReviewedAt)
      bindLong(6, ayahStatsAdapter.readCountAdapter.encode(readCount))
      bindLong(7, ayahStatsAdapter.reviewCountAdapter.encode(reviewCount))
      bindLong(8, ayahStatsAdapter.mistakeCountAdapter.encode(mistakeCount))
      bindLong(9, ayahStatsAdapter.mistakeWordCountAdapter.encode(mistakeWordCount))
      bindDouble(10, ayahAccuracyAvg)
      bindDouble(11, mistakeCountAvg)
      bindDouble(12, wordAccuracyAvg)
      bindDouble(13, mppAvg)
      bindDouble(14, reviewGapDaysAvg)
      // Each list is stored as a single string, and selectAll decodes it with the same adapter.
      // Encode and decode must stay inverse, so that a list such as reviewGapsDays comes back
      // equal after a round trip.
      bindString(15, ayahStatsAdapter.reviewDatesAdapter.encode(reviewDates))
      bindString(16, ayahStatsAdapter.reviewTimesAdapter.encode(reviewTimes))
      bindString(17, ayahStatsAdapter.mistakeCountsAdapter.encode(mistakeCounts))
      bindString(18, ayahStatsAdapter.mistakeWordCountsAdapter.encode(mistakeWordCounts))
      bindString(19, ayahStatsAdapter.reviewGapsDaysAdapter.encode(reviewGapsDays))
      bindLong(20, maxSessionUpdatedAt)
      bindLong(21, updatedAt)
    }
    // The notification runs only after execute returns, so queries watching ayahStats (including
    // those from selectAll) re-run and see the new row. It reuses the statement's identifier.
    notifyQueries(1810762024) { emit ->
      emit("ayahStats")
    }
  }

  /**
   * Runs the same statement as insertOrReplace but takes every value from a complete AyahStats.
   * Because that id is not nullable, it is always encoded through idAdapter and never bound as
   * NULL.
   */
  public fun insertFullAyahStatsObject(ayahStats: AyahStats) {
    driver.execute(2144781159, """
    |INSERT OR REPLACE INTO ayahStats(
    |  id, fractionOfPage, wordCount,
    |  memorizedAt, lastReadAt, lastReviewedAt, readCount, reviewCount, mistakeCount, mistakeWordCount,
    |  ayahAccuracyAvg, mistakeCountAvg, wordAccuracyAvg, mppAvg, reviewGapDaysAvg,
    |  reviewDates, reviewTimes, mistakeCounts, mistakeWordCounts, reviewGapsDays,
    |  maxSessionUpdatedAt, updatedAt
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 22) {
      bindLong(0, ayahStatsAdapter.idAdapter.encode(ayahStats.id))
      bindDouble(1, ayahStats.fractionOfPage)
      bindLong(2, ayahStatsAdapter.wordCountAdapter.encode(ayahStats.wordCount))
      bindLong(3, ayahStats.memorizedAt)
      bindLong(4, ayahStats.lastReadAt)
      bindLong(5, ayahStats.lastReviewedAt)
      bindLong(6, ayahStatsAdapter.readCountAdapter.encode(ayahStats.readCount))
      bindLong(7, ayahStatsAdapter.reviewCountAdapter.encode(ayahStats.reviewCount))
      bindLong(8, ayahStatsAdapter.mistakeCountAdapter.encode(ayahStats.mistakeCount))
      bindLong(9, ayahStatsAdapter.mistakeWordCountAdapter.encode(ayahStats.mistakeWordCount))
      bindDouble(10, ayahStats.ayahAccuracyAvg)
      bindDouble(11, ayahStats.mistakeCountAvg)
      bindDouble(12, ayahStats.wordAccuracyAvg)
      bindDouble(13, ayahStats.mppAvg)
      bindDouble(14, ayahStats.reviewGapDaysAvg)
      bindString(15, ayahStatsAdapter.reviewDatesAdapter.encode(ayahStats.reviewDates))
      bindString(16, ayahStatsAdapter.reviewTimesAdapter.encode(ayahStats.reviewTimes))
      bindString(17, ayahStatsAdapter.mistakeCountsAdapter.encode(ayahStats.mistakeCounts))
      bindString(18, ayahStatsAdapter.mistakeWordCountsAdapter.encode(ayahStats.mistakeWordCounts))
      bindString(19, ayahStatsAdapter.reviewGapsDaysAdapter.encode(ayahStats.reviewGapsDays))
      bindLong(20, ayahStats.maxSessionUpdatedAt)
      bindLong(21, ayahStats.updatedAt)
    }
    notifyQueries(2144781159) { emit ->
      emit("ayahStats")
    }
  }
}
