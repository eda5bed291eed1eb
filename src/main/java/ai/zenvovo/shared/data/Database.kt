/*
 * Declares the database entry point, which exposes twelve query objects over one shared driver.
 * The companion builds an instance from a driver and twelve column adapters by handing them all to
 * the imported newInstance function. It also exposes the schema that creates the database, read
 * through Database::class.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.data.shared.schema
import ai.zenvovo.shared.data.shared.newInstance

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * Extends Transacter, so callers can group calls on several query objects into one transaction.
 */
public interface Database : Transacter {
  public val ayahStatsCheckpointQueries: AyahStatsCheckpointQueries

  public val ayahStatsQueries: AyahStatsQueries

  public val cachedWirdIterationQueries: CachedWirdIterationQueries

  public val cachedWirdSessionQueries: CachedWirdSessionQueries

  public val mistakeQueries: MistakeQueries

  public val quranIdStatsQueries: QuranIdStatsQueries

  public val sessionQueries: SessionQueries

  public val spotTestQueries: SpotTestQueries

  public val srsItemStateQueries: SrsItemStateQueries

  public val srsMetaDataQueries: SrsMetaDataQueries

  public val srsReviewLogQueries: SrsReviewLogQueries

  public val wirdQueries: WirdQueries

  public companion object {
    /**
     * The getter reads the schema property again on every access.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = Database::class.schema

    /**
     * Lets callers write Database(driver, adapters...) as if calling a constructor, and returns
     * whatever newInstance builds from the same arguments.
     */
    public operator fun invoke(
      driver: SqlDriver,
      ayahStatsAdapter: AyahStats.Adapter,
      ayahStatsCheckpointAdapter: AyahStatsCheckpoint.Adapter,
      cachedWirdIterationAdapter: CachedWirdIteration.Adapter,
      cachedWirdSessionAdapter: CachedWirdSession.Adapter,
      mistakeAdapter: Mistake.Adapter,
      quranIdStatsAdapter: QuranIdStats.Adapter,
      sessionAdapter: Session.Adapter,
      spotTestAdapter: SpotTest.Adapter,
      srsItemStateAdapter: SrsItemState.Adapter,
      srsMetaDataAdapter: SrsMetaData.Adapter,
      srsReviewLogAdapter: SrsReviewLog.Adapter,
      wirdAdapter: Wird.Adapter,
    ): Database = Database::class.newInstance(driver, ayahStatsAdapter, ayahStatsCheckpointAdapter,
        cachedWirdIterationAdapter, cachedWirdSessionAdapter, mistakeAdapter, quranIdStatsAdapter,
        sessionAdapter, spotTestAdapter, srsItemStateAdapter, srsMetaDataAdapter,
        srsReviewLogAdapter, wirdAdapter)
  }
}
