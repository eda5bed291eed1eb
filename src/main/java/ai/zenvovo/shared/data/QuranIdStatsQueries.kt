/*
 * Reads and writes rows of the quranIdStats table through a SqlDriver, converting the id, the type
 * and the four count columns with the supplied adapter and passing timestamps and averages through
 * unchanged. selectAll and selectByType return Query objects that run only when executed and that
 * listen on the "quranIdStats" key. Both insert methods write a full 16-column row with INSERT OR
 * REPLACE and then emit that same key. Any Query being observed is therefore re-run after each
 * write.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.IdType
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Decoding and encoding of id, type, readCount, reviewCount, mistakeCount and mistakeWordCount go
 * through quranIdStatsAdapter, so reads and writes must use the same adapter instance to
 * round-trip values.
 */
class QuranIdStatsQueries(
  driver: SqlDriver,
  private val quranIdStatsAdapter: QuranIdStats.Adapter,
) : TransacterImpl(driver) {
  /**
   * The cursor is read by position, so the column order in the SELECT must stay in step with
   * indexes 0 to 15. Only columns 2 to 4 may be SQL NULL; a NULL in any other column fails the
   * `!!` assertion and throws while mapping that row.
   */
  public fun <T : Any> selectAll(mapper: (
    id: Int,
    type: IdType,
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
    maxSessionUpdatedAt: Long,
    updatedAt: Long,
  ) -> T): Query<T> = Query(-1459782480, arrayOf("quranIdStats"), driver,
      "QuranIdStats.sq", "selectAll", """
  |SELECT quranIdStats.id, quranIdStats.type, quranIdStats.memorizedAt, quranIdStats.lastReadAt, quranIdStats.lastReviewedAt, quranIdStats.readCount, quranIdStats.reviewCount, quranIdStats.mistakeCount, quranIdStats.mistakeWordCount, quranIdStats.ayahAccuracyAvg, quranIdStats.mistakeCountAvg, quranIdStats.wordAccuracyAvg, quranIdStats.mppAvg, quranIdStats.reviewGapDaysAvg, quranIdStats.maxSessionUpdatedAt, quranIdStats.updatedAt
  |FROM quranIdStats
  """.trimMargin()) { cursor ->
    mapper(
      quranIdStatsAdapter.idAdapter.decode(cursor.getLong(0)!!),
      quranIdStatsAdapter.typeAdapter.decode(cursor.getString(1)!!),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      quranIdStatsAdapter.readCountAdapter.decode(cursor.getLong(5)!!),
      quranIdStatsAdapter.reviewCountAdapter.decode(cursor.getLong(6)!!),
      quranIdStatsAdapter.mistakeCountAdapter.decode(cursor.getLong(7)!!),
      quranIdStatsAdapter.mistakeWordCountAdapter.decode(cursor.getLong(8)!!),
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * Arguments are passed to QuranIdStats by position, and many share a type (Long, Double), so a
   * swapped pair would still compile but would put values in the wrong fields.
   */
  public fun selectAll(): Query<QuranIdStats> = selectAll { id, type, memorizedAt, lastReadAt,
      lastReviewedAt, readCount, reviewCount, mistakeCount, mistakeWordCount, ayahAccuracyAvg,
      mistakeCountAvg, wordAccuracyAvg, mppAvg, reviewGapDaysAvg, maxSessionUpdatedAt, updatedAt ->
    QuranIdStats(
      id,
      type,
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
      maxSessionUpdatedAt,
      updatedAt
    )
  }

  /**
   * A dedicated Query subclass is used because this statement has a bound parameter; it keeps the
   * type argument so every re-execution binds the same value.
   */
  private inner class SelectByTypeQuery<out T : Any>(
    public val type: IdType,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The listener key must match the string that the insert methods emit, or this query would not
     * refresh after writes.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("quranIdStats", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("quranIdStats", listener = listener)
    }

    /**
     * The driver runs the statement with one parameter slot and hands each row's cursor to the
     * mapper.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1795949886, """
    |SELECT quranIdStats.id, quranIdStats.type, quranIdStats.memorizedAt, quranIdStats.lastReadAt, quranIdStats.lastReviewedAt, quranIdStats.readCount, quranIdStats.reviewCount, quranIdStats.mistakeCount, quranIdStats.mistakeWordCount, quranIdStats.ayahAccuracyAvg, quranIdStats.mistakeCountAvg, quranIdStats.wordAccuracyAvg, quranIdStats.mppAvg, quranIdStats.reviewGapDaysAvg, quranIdStats.maxSessionUpdatedAt, quranIdStats.updatedAt
    |FROM quranIdStats
    |WHERE type = ?
    """.trimMargin(), mapper, 1) {
      // The type is encoded with the same typeAdapter used when writing, so the WHERE comparison
      // matches the stored text form.
      bindString(0, quranIdStatsAdapter.typeAdapter.encode(type))
    }

    /**
     * This label names the query in logs and debugging output.
     */
    override fun toString(): String = "QuranIdStats.sq:selectByType"
  }

  /**
   * Rows are decoded the same way as in selectAll; only the WHERE filter differs.
   */
  public fun <T : Any> selectByType(type: IdType, mapper: (
    id: Int,
    type: IdType,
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
    maxSessionUpdatedAt: Long,
    updatedAt: Long,
  ) -> T): Query<T> = SelectByTypeQuery(type) { cursor ->
    mapper(
      quranIdStatsAdapter.idAdapter.decode(cursor.getLong(0)!!),
      quranIdStatsAdapter.typeAdapter.decode(cursor.getString(1)!!),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      quranIdStatsAdapter.readCountAdapter.decode(cursor.getLong(5)!!),
      quranIdStatsAdapter.reviewCountAdapter.decode(cursor.getLong(6)!!),
      quranIdStatsAdapter.mistakeCountAdapter.decode(cursor.getLong(7)!!),
      quranIdStatsAdapter.mistakeWordCountAdapter.decode(cursor.getLong(8)!!),
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * The lambda parameter is named type_ so it does not shadow the outer type argument.
   */
  public fun selectByType(type: IdType): Query<QuranIdStats> = selectByType(type) { id, type_,
      memorizedAt, lastReadAt, lastReviewedAt, readCount, reviewCount, mistakeCount,
      mistakeWordCount, ayahAccuracyAvg, mistakeCountAvg, wordAccuracyAvg, mppAvg, reviewGapDaysAvg,
      maxSessionUpdatedAt, updatedAt ->
    QuranIdStats(
      id,
      type_,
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
      maxSessionUpdatedAt,
      updatedAt
    )
  }

  /**
   * With INSERT OR REPLACE, a row that conflicts with a uniqueness constraint is removed and this
   * row is stored in its place, so every column is overwritten rather than merged.
   */
  public fun insertOrReplace(
    id: Int,
    type: IdType,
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
    maxSessionUpdatedAt: Long,
    updatedAt: Long,
  ) {
    // Sixteen placeholders are bound by zero-based index in the same order as the column list;
    // adding a column means updating the list, the VALUES, the count and the indexes together.
    driver.execute(-1513604605, """
        |INSERT OR REPLACE INTO quranIdStats(
        |  id, type,
        |  memorizedAt, lastReadAt, lastReviewedAt, readCount, reviewCount, mistakeCount, mistakeWordCount,
        |  ayahAccuracyAvg, mistakeCountAvg, wordAccuracyAvg, mppAvg, reviewGapDaysAvg,
        |  maxSessionUpdatedAt, updatedAt
        |) VALUES (
        |  ?, ?,
        |  ?, ?, ?, ?, ?, ?, ?,
        |  ?, ?, ?, ?, ?,
        |  ?, ?
        |)
        """.trimMargin(), 16) {
          bindLong(0, quranIdStatsAdapter.idAdapter.encode(id))
          bindString(1, quranIdStatsAdapter.typeAdapter.encode(type))
          // The three nullable timestamps are bound as given, so a null argument stores SQL NULL,
          // which selectAll reads back as null.
          bindLong(2, memorizedAt)
          bindLong(3, lastReadAt)
          bindLong(4, lastReviewedAt)
          bindLong(5, quranIdStatsAdapter.readCountAdapter.encode(readCount))
          bindLong(6, quranIdStatsAdapter.reviewCountAdapter.encode(reviewCount))
          bindLong(7, quranIdStatsAdapter.mistakeCountAdapter.encode(mistakeCount))
          bindLong(8, quranIdStatsAdapter.mistakeWordCountAdapter.encode(mistakeWordCount))
          bindDouble(9, ayahAccuracyAvg)
          bindDouble(10, mistakeCountAvg)
          bindDouble(11, wordAccuracyAvg)
          bindDouble(12, mppAvg)
          bindDouble(13, reviewGapDaysAvg)
          bindLong(14, maxSessionUpdatedAt)
          bindLong(15, updatedAt)
        }
    // The notification follows the write so that listeners on "quranIdStats", such as the queries
    // above, re-execute; leaving it out would make them show stale rows.
    notifyQueries(-1513604605) { emit ->
      emit("quranIdStats")
    }
  }

  /**
   * Runs the same upsert as insertOrReplace but takes its values from an existing QuranIdStats,
   * under its own statement identifier.
   */
  public fun insertFullQuranIdStatsObject(quranIdStats: QuranIdStats) {
    driver.execute(1102695525, """
        |INSERT OR REPLACE INTO quranIdStats(
        |  id, type,
        |  memorizedAt, lastReadAt, lastReviewedAt, readCount, reviewCount, mistakeCount, mistakeWordCount,
        |  ayahAccuracyAvg, mistakeCountAvg, wordAccuracyAvg, mppAvg, reviewGapDaysAvg,
        |  maxSessionUpdatedAt, updatedAt
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 16) {
          bindLong(0, quranIdStatsAdapter.idAdapter.encode(quranIdStats.id))
          bindString(1, quranIdStatsAdapter.typeAdapter.encode(quranIdStats.type))
          bindLong(2, quranIdStats.memorizedAt)
          bindLong(3, quranIdStats.lastReadAt)
          bindLong(4, quranIdStats.lastReviewedAt)
          bindLong(5,
              quranIdStatsAdapter.readCountAdapter.encode(quranIdStats.readCount))
          bindLong(6,
              quranIdStatsAdapter.reviewCountAdapter.encode(quranIdStats.reviewCount))
          bindLong(7,
              quranIdStatsAdapter.mistakeCountAdapter.encode(quranIdStats.mistakeCount))
          bindLong(8,
              quranIdStatsAdapter.mistakeWordCountAdapter.encode(quranIdStats.mistakeWordCount))
          bindDouble(9, quranIdStats.ayahAccuracyAvg)
          bindDouble(10, quranIdStats.mistakeCountAvg)
          bindDouble(11, quranIdStats.wordAccuracyAvg)
          bindDouble(12, quranIdStats.mppAvg)
          bindDouble(13, quranIdStats.reviewGapDaysAvg)
          bindLong(14, quranIdStats.maxSessionUpdatedAt)
          bindLong(15, quranIdStats.updatedAt)
        }
    // The same table key is emitted as in insertOrReplace, so observers refresh after either write
    // path.
    notifyQueries(1102695525) { emit ->
      emit("quranIdStats")
    }
  }
}
