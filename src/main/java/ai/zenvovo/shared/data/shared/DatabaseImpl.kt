package ai.zenvovo.shared.data.shared

import ai.zenvovo.shared.data.AyahStats
import ai.zenvovo.shared.data.AyahStatsCheckpoint
import ai.zenvovo.shared.data.CachedWirdIteration
import ai.zenvovo.shared.data.CachedWirdSession
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.data.Mistake
import ai.zenvovo.shared.data.QuranIdStats
import ai.zenvovo.shared.data.Session
import ai.zenvovo.shared.data.SpotTest
import ai.zenvovo.shared.data.SrsItemState
import ai.zenvovo.shared.data.SrsMetaData
import ai.zenvovo.shared.data.SrsReviewLog
import ai.zenvovo.shared.data.Wird

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import kotlin.Unit
import kotlin.reflect.KClass

/**
 * Exposes the schema through the Database class itself; the Value result type means creating and
 * migrating it run synchronously, not suspending.
 */
public val KClass<Database>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = DatabaseImpl.Schema

/**
 * Every table adapter is required, with no defaults, so adding a table with custom column types
 * changes this signature. Arguments are passed by name, so their order here need not match the
 * constructor's.
 */
public fun KClass<Database>.newInstance(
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
): Database = DatabaseImpl(driver = driver, ayahStatsAdapter = ayahStatsAdapter,
  ayahStatsCheckpointAdapter = ayahStatsCheckpointAdapter,
  cachedWirdIterationAdapter = cachedWirdIterationAdapter,
  cachedWirdSessionAdapter = cachedWirdSessionAdapter, mistakeAdapter = mistakeAdapter,
  quranIdStatsAdapter = quranIdStatsAdapter, sessionAdapter = sessionAdapter,
  spotTestAdapter = spotTestAdapter, srsItemStateAdapter = srsItemStateAdapter,
  srsMetaDataAdapter = srsMetaDataAdapter, srsReviewLogAdapter = srsReviewLogAdapter,
  wirdAdapter = wirdAdapter)
