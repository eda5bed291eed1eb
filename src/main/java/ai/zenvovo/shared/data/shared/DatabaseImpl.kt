/*
 * Builds the SQLDelight database object and its schema. The newInstance extension passes a driver
 * and one adapter per table into DatabaseImpl. DatabaseImpl creates one queries object per table,
 * all on that same driver, and gets transaction handling from TransacterImpl. The nested Schema
 * reports version 13. Its create method builds the version-13 layout on a blank database in one
 * pass. Its migrate method brings older databases forward through numbered steps in
 * migrateInternal and runs AfterVersion callbacks between them. A fresh database and a migrated
 * one must end up with the same tables, columns and indexes, so any schema change has to be made
 * in both create and a new migration step.
 */
package ai.zenvovo.shared.data.shared

import ai.zenvovo.shared.data.AyahStats
import ai.zenvovo.shared.data.AyahStatsCheckpoint
import ai.zenvovo.shared.data.AyahStatsCheckpointQueries
import ai.zenvovo.shared.data.AyahStatsQueries
import ai.zenvovo.shared.data.CachedWirdIteration
import ai.zenvovo.shared.data.CachedWirdIterationQueries
import ai.zenvovo.shared.data.CachedWirdSession
import ai.zenvovo.shared.data.CachedWirdSessionQueries
import ai.zenvovo.shared.data.Database
import ai.zenvovo.shared.data.Mistake
import ai.zenvovo.shared.data.MistakeQueries
import ai.zenvovo.shared.data.QuranIdStats
import ai.zenvovo.shared.data.QuranIdStatsQueries
import ai.zenvovo.shared.data.Session
import ai.zenvovo.shared.data.SessionQueries
import ai.zenvovo.shared.data.SpotTest
import ai.zenvovo.shared.data.SpotTestQueries
import ai.zenvovo.shared.data.SrsItemState
import ai.zenvovo.shared.data.SrsItemStateQueries
import ai.zenvovo.shared.data.SrsMetaData
import ai.zenvovo.shared.data.SrsMetaDataQueries
import ai.zenvovo.shared.data.SrsReviewLog
import ai.zenvovo.shared.data.SrsReviewLogQueries
import ai.zenvovo.shared.data.Wird
import ai.zenvovo.shared.data.WirdQueries

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import kotlin.Unit
import kotlin.reflect.KClass

/**
 * Exposes Schema through the Database class reference, so callers can reach the schema, for
 * example to hand it to a driver, without naming the internal DatabaseImpl.
 */
public val KClass<Database>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = DatabaseImpl.Schema

/**
 * Forwards the driver and all twelve adapters by name to DatabaseImpl. Each adapter supplies the
 * column adapters for one table. mistakeAdapter is used twice: once for the mistake queries and
 * once for the session queries.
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

/**
 * TransacterImpl(driver) supplies transaction support. Every queries property below is built on
 * the same driver, so statements from different query groups share that driver's connection and
 * transaction state when they run inside one transaction block.
 */
internal class DatabaseImpl(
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
) : TransacterImpl(driver), Database {
  // The queries objects are eager vals, so all twelve are built once when the database is
  // constructed, whether or not they are ever used.
  override val ayahStatsQueries: AyahStatsQueries = AyahStatsQueries(driver, ayahStatsAdapter)

  override val ayahStatsCheckpointQueries: AyahStatsCheckpointQueries =
      AyahStatsCheckpointQueries(driver, ayahStatsCheckpointAdapter)

  override val cachedWirdIterationQueries: CachedWirdIterationQueries =
      CachedWirdIterationQueries(driver, cachedWirdIterationAdapter)

  override val cachedWirdSessionQueries: CachedWirdSessionQueries =
      CachedWirdSessionQueries(driver, cachedWirdSessionAdapter)

  override val mistakeQueries: MistakeQueries = MistakeQueries(driver, mistakeAdapter)

  override val quranIdStatsQueries: QuranIdStatsQueries =
      QuranIdStatsQueries(driver, quranIdStatsAdapter)

  // This is the only queries object given two adapters. It receives the mistake adapter alongside
  // its own, so its statements can encode or decode mistake-table columns as well as session
  // columns.
  override val sessionQueries: SessionQueries =
      SessionQueries(driver, sessionAdapter, mistakeAdapter)

  override val spotTestQueries: SpotTestQueries = SpotTestQueries(driver, spotTestAdapter)

  override val srsItemStateQueries: SrsItemStateQueries =
      SrsItemStateQueries(driver, srsItemStateAdapter)

  override val srsMetaDataQueries: SrsMetaDataQueries =
      SrsMetaDataQueries(driver, srsMetaDataAdapter)

  override val srsReviewLogQueries: SrsReviewLogQueries =
      SrsReviewLogQueries(driver, srsReviewLogAdapter)

  override val wirdQueries: WirdQueries = WirdQueries(driver, wirdAdapter)

  // The driver compares version against the version stored in the database file. It then either
  // calls create on a blank file or calls migrate with the stored version as oldVersion and 13 as
  // newVersion.
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Raising this number requires a matching `oldVersion <= N && newVersion > N` block in
    // migrateInternal and the same change in create. For example, the block guarded by 12 is what
    // moves a version-12 database to 13.
    override val version: Long
      get() = 13

    // Runs every CREATE TABLE and then every CREATE INDEX for a blank database, reaching version
    // 13 directly without any migration step. Tables are created alphabetically, so mistake exists
    // before session even though it declares a foreign key to session. SQLite accepts this because
    // the referenced table is only looked up when rows are written.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // In each execute call, the null identifier means the driver keeps no cached prepared
      // statement, and the trailing 0 is the bind-parameter count, since none of these statements
      // take arguments. Counters and averages here default to 0, so an insert may omit them. The
      // history TEXT columns and both metadata timestamps have no default and must always be
      // supplied.
      driver.execute(null, """
          |CREATE TABLE ayahStats (
          |  -- Info
          |  id INTEGER PRIMARY KEY NOT NULL,
          |  fractionOfPage REAL NOT NULL,
          |  wordCount INTEGER NOT NULL,
          |  -- Stats
          |  memorizedAt INTEGER,
          |  lastReadAt INTEGER,
          |  lastReviewedAt INTEGER,
          |  readCount INTEGER NOT NULL DEFAULT 0,
          |  reviewCount INTEGER NOT NULL DEFAULT 0,
          |  mistakeCount INTEGER NOT NULL DEFAULT 0,
          |  mistakeWordCount INTEGER NOT NULL DEFAULT 0,
          |  -- Averages
          |  ayahAccuracyAvg REAL NOT NULL DEFAULT 0.0,
          |  mistakeCountAvg REAL NOT NULL DEFAULT 0.0,
          |  wordAccuracyAvg REAL NOT NULL DEFAULT 0.0,
          |  mppAvg REAL NOT NULL DEFAULT 0.0,
          |  reviewGapDaysAvg REAL NOT NULL DEFAULT 0.0,
          |  -- History
          |  reviewDates TEXT NOT NULL,
          |  reviewTimes TEXT NOT NULL,
          |  mistakeCounts TEXT NOT NULL,
          |  mistakeWordCounts TEXT NOT NULL,
          |  reviewGapsDays TEXT NOT NULL,
          |  -- Metadata
          |  maxSessionUpdatedAt INTEGER NOT NULL,
          |  updatedAt INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // manualEntriesHash is last here, which matches the column order of migrated databases,
      // because ALTER TABLE ADD COLUMN appends at the end. Only migrated databases give it DEFAULT
      // 0, so write paths should always supply it.
      driver.execute(null, """
          |CREATE TABLE ayahStatsCheckpoint (
          |  -- Info
          |  id TEXT PRIMARY KEY NOT NULL,
          |  -- Data
          |  ayahStatsJson TEXT NOT NULL,
          |  -- Metadata
          |  maxDate TEXT NOT NULL,
          |  maxSessionUpdatedAt INTEGER NOT NULL,
          |  maxSessionStartedAt INTEGER NOT NULL,
          |  maxSessionId TEXT NOT NULL,
          |  sessionsCount INTEGER NOT NULL,
          |  createdAt INTEGER NOT NULL,
          |  manualEntriesHash INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // One cache row per iterationId, with wirdId stored by value and no foreign key to wird.
      // ayahStats is the only nullable column. The step to version 13 deletes every row, so
      // readers must cope with an empty table.
      driver.execute(null, """
          |CREATE TABLE cachedWirdIteration (
          |  iterationId TEXT PRIMARY KEY NOT NULL, -- same id as iteration
          |  wirdId TEXT NOT NULL,
          |
          |  -- Track when this cache was created (when the calculations were done)
          |  createdAt INTEGER NOT NULL,
          |
          |  -- Track when the wird was last updated. If the wird details change after
          |  -- the cache was created, we need to recalculate.
          |  -- Note: currently we don't track a separate updatedAt for the iteration
          |  --       so any time an iteration is created/changed, all caches for that
          |  --       wird (including unchanged iterations) will be invalidated.
          |  --       This is ok for now, but we may want to change this in the future
          |  --       if it becomes an issue.
          |  wirdUpdatedAt INTEGER NOT NULL,
          |
          |  -- Track how many sessions are in the time range of the wird iteration,
          |  -- as well as the time of the most recently updated session in that range.
          |  -- Note: we use updatedAt rather than createdAt or startedAt to account
          |  --       for the case a mistake was removed from a completed session.
          |  -- Note: normally it would be sufficient to track just the updatedAt, but
          |  --       we also track the count for the scenarios where:
          |  --       - another offline device synced an old session (once it came online)
          |  --         to a device that had already cached a calculation that didn't
          |  --         include that session.
          |  --       - an old (off-platform) session was deleted
          |  sessionsCount INTEGER NOT NULL,
          |  sessionsUpdatedAt INTEGER NOT NULL,
          |
          |  ayahStats TEXT
          |)
          """.trimMargin(), 0)
      // The unique index on (iterationId, idx), created at the end of create, allows at most one
      // row per idx within an iteration. completedAt stays last to match the column order that
      // ALTER TABLE gives migrated databases.
      driver.execute(null, """
          |CREATE TABLE cachedWirdSession (
          |  id TEXT PRIMARY KEY NOT NULL,
          |
          |  iterationId TEXT NOT NULL,
          |  wirdId TEXT NOT NULL,
          |  idx INTEGER NOT NULL,
          |
          |  plannedStartAt INTEGER,
          |  plannedCompleteBy INTEGER,
          |
          |  status TEXT,
          |
          |  wirdSessionJson TEXT NOT NULL,
          |
          |  -- Last: ALTER TABLE ADD COLUMN appends it in migration 12.
          |  completedAt INTEGER
          |)
          """.trimMargin(), 0)
      // In a fresh database correctedUpToWordNumber sits after ayah. On migrated databases the
      // 5-to-6 step appends it after syncedAt, so column order differs between the two. The
      // foreign key to session is enforced by SQLite only when foreign_keys is switched on for the
      // connection.
      driver.execute(null, """
          |CREATE TABLE mistake (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  sessionId TEXT NOT NULL,
          |  mistakeType TEXT NOT NULL,
          |  expectedTranscript TEXT NOT NULL,
          |  receivedTranscript TEXT NOT NULL,
          |  positions TEXT NOT NULL,
          |  ayah INTEGER NOT NULL, -- ayah hash (e.g. 114006)
          |  correctedUpToWordNumber INTEGER,
          |
          |  stateIndexStart INTEGER NOT NULL,
          |  stateIndexEnd INTEGER NOT NULL,
          |  startTimeMs INTEGER NOT NULL,
          |  endTimeMs INTEGER NOT NULL,
          |
          |  createdAt INTEGER NOT NULL, -- timestamp (ms)
          |  updatedAt INTEGER NOT NULL, -- timestamp (ms)
          |  removedAt INTEGER, -- timestamp (ms)
          |  createdBy INTEGER, -- user id
          |  removedBy INTEGER, -- user id
          |
          |  syncedAt INTEGER,
          |
          |  FOREIGN KEY(sessionId) REFERENCES session(id)
          |)
          """.trimMargin(), 0)
      // Carries the same stats, averages and metadata columns as ayahStats but no page fields or
      // history. It is keyed by the pair (id, type), so one id can appear once for each type.
      driver.execute(null, """
          |CREATE TABLE quranIdStats (
          |  -- Info
          |  id INTEGER NOT NULL,
          |  type TEXT NOT NULL,
          |  -- Stats
          |  memorizedAt INTEGER,
          |  lastReadAt INTEGER,
          |  lastReviewedAt INTEGER,
          |  readCount INTEGER NOT NULL DEFAULT 0,
          |  reviewCount INTEGER NOT NULL DEFAULT 0,
          |  mistakeCount INTEGER NOT NULL DEFAULT 0,
          |  mistakeWordCount INTEGER NOT NULL DEFAULT 0,
          |  -- Averages
          |  ayahAccuracyAvg REAL NOT NULL DEFAULT 0.0,
          |  mistakeCountAvg REAL NOT NULL DEFAULT 0.0,
          |  wordAccuracyAvg REAL NOT NULL DEFAULT 0.0,
          |  mppAvg REAL NOT NULL DEFAULT 0.0,
          |  reviewGapDaysAvg REAL NOT NULL DEFAULT 0.0,
          |  -- Metadata
          |  maxSessionUpdatedAt INTEGER NOT NULL,
          |  updatedAt INTEGER NOT NULL,
          |  -- Composite Primary Key
          |  PRIMARY KEY (id, type)
          |)
          """.trimMargin(), 0)
      // updatedAt, syncedAt and startedAt each get their own index below. isDeleted is a NOT NULL
      // integer, and the partial streak index covers only rows where it is 0.
      driver.execute(null, """
          |CREATE TABLE session (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  groupId TEXT,
          |
          |  sessionType TEXT NOT NULL,
          |
          |  createdAt INTEGER NOT NULL,
          |  startedAt INTEGER NOT NULL,
          |  endedAt INTEGER NOT NULL,
          |  updatedAt INTEGER NOT NULL,
          |  date TEXT NOT NULL,
          |  duration INTEGER NOT NULL,
          |  isMemorization INTEGER,
          |
          |  startSurahNumber INTEGER NOT NULL,
          |  startAyahNumber INTEGER NOT NULL,
          |  endSurahNumber INTEGER NOT NULL,
          |  endAyahNumber INTEGER NOT NULL,
          |  hasanat INTEGER,
          |
          |  isDeleted INTEGER NOT NULL,
          |
          |  recitationMode TEXT,
          |  hasAudio INTEGER,
          |
          |  syncedAt INTEGER
          |)
          """.trimMargin(), 0)
      // Same timestamp and date layout as session, plus a NOT NULL version string. settings, state
      // and roundScores are TEXT, so their structure is not checked by SQL.
      driver.execute(null, """
          |CREATE TABLE spotTest (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  groupId TEXT NOT NULL,
          |
          |  settings TEXT NOT NULL,
          |  state TEXT NOT NULL,
          |  score REAL NOT NULL,
          |  roundScores TEXT NOT NULL,
          |
          |  createdAt INTEGER NOT NULL,
          |  startedAt INTEGER NOT NULL,
          |  endedAt INTEGER NOT NULL,
          |  updatedAt INTEGER NOT NULL,
          |  date TEXT NOT NULL,
          |
          |  version TEXT NOT NULL,
          |  syncedAt INTEGER
          |)
          """.trimMargin(), 0)
      // In create, todayProgress and progressDate sit before updatedAt. The 10-to-11 migration
      // appends them after cardJson instead, so column order differs between fresh and migrated
      // databases. Both state indexes lead with itemType.
      driver.execute(null, """
          |CREATE TABLE srsItemState (
          |  itemType TEXT NOT NULL,
          |  itemId INTEGER NOT NULL,
          |  dueAt INTEGER NOT NULL,
          |  -- FSRS State.value (0=New, 1=Learning, 2=Review, 3=Relearning)
          |  state INTEGER NOT NULL,
          |  stability REAL NOT NULL,
          |  difficulty REAL NOT NULL,
          |  elapsedDays REAL NOT NULL,
          |  scheduledDays REAL NOT NULL,
          |  reps INTEGER NOT NULL,
          |  lapses INTEGER NOT NULL,
          |  lastReviewAt INTEGER,
          |  -- FSRS Rating.value (1=Again, 2=Hard, 3=Good, 4=Easy)
          |  lastRating INTEGER,
          |  -- Memorized page with no review history yet; classifies as backlog
          |  isColdStart INTEGER NOT NULL,
          |  -- Fraction of page that is memorized (0.0–1.0)
          |  pageFraction REAL,
          |  -- In-progress review coverage (0.0–1.0) for `progressDate` — drives the post-session
          |  -- task progress ring. The engine already divided by `pageFraction × PAGE_COMPLETION_COVERAGE`,
          |  -- so read it as-is.
          |  todayProgress REAL,
          |  -- The local date string `todayProgress` was computed for. Per-row so a stale value (an
          |  -- older day, or a page the latest incremental write didn't touch) is ignored by readers.
          |  progressDate TEXT,
          |  updatedAt INTEGER NOT NULL,
          |  -- Full SrsRecordCard serialized as JSON for reconstruction without replay
          |  cardJson TEXT NOT NULL,
          |  PRIMARY KEY (itemType, itemId)
          |)
          """.trimMargin(), 0)
      // Only rememorizeLogLength has a default. status and rememorizeLogSource are plain TEXT, so
      // the values listed in the comments are not enforced by SQL and any string is accepted.
      driver.execute(null, """
          |CREATE TABLE srsMetaData (
          |  scope TEXT PRIMARY KEY NOT NULL,
          |  schemaVersion INTEGER NOT NULL,
          |  algorithmVersion TEXT NOT NULL,
          |  -- FSRS algorithm parameters hash
          |  settingsHash TEXT NOT NULL,
          |  -- Hash of the memorized ayah IDs
          |  memorizedAyahsHash TEXT NOT NULL,
          |  -- Hash of the rememorize log contents
          |  rememorizeLogHash TEXT NOT NULL,
          |  -- REDUX_JSON or SQLITE_ROWS
          |  rememorizeLogSource TEXT NOT NULL,
          |  -- Timezone used when aligning due dates; invalidate if changed
          |  timezoneId TEXT NOT NULL,
          |  -- Source session fingerprint (matches selectSrsSourceFingerprint in Session.sq)
          |  sessionsCount INTEGER NOT NULL,
          |  sessionsMaxUpdatedAt INTEGER NOT NULL,
          |  sessionsMaxStartedAt INTEGER NOT NULL,
          |  -- Id of the latest session included in this scope's stored state
          |  sessionsBoundaryId TEXT,
          |  -- Date string of the latest memorization session (for SrsResults.maxDate reconstruction)
          |  maxDate TEXT,
          |  -- Length of the rememorize log at write time (for SrsResults.rememorizeLogLength reconstruction)
          |  rememorizeLogLength INTEGER NOT NULL DEFAULT 0,
          |  createdAt INTEGER NOT NULL,
          |  updatedAt INTEGER NOT NULL,
          |  -- VALID | STALE | REBUILDING | FAILED
          |  status TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The primary key is the text id alone. The index below covers (itemType, itemId, reviewAt)
      // but not ordinal, so ordering by (reviewAt, ordinal) within one item can use the index for
      // the prefix, while ties on reviewAt still need sorting. rating, states and sourceType carry
      // no CHECK constraints.
      driver.execute(null, """
          |CREATE TABLE srsReviewLog (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  itemType TEXT NOT NULL,
          |  itemId INTEGER NOT NULL,
          |  reviewAt INTEGER NOT NULL,
          |  -- Stable position of this row within the page's full ordered review history.
          |  -- Disambiguates rows that share a reviewAt millisecond (e.g. a re-memorize "forget"
          |  -- record stamped at start-of-day and a session review on the same day): the row id
          |  -- includes it and selectByItem orders by (reviewAt, ordinal), so the PK can't collide
          |  -- and reconstruction order is deterministic.
          |  ordinal INTEGER NOT NULL,
          |  -- FSRS Rating.value (1=Again, 2=Hard, 3=Good, 4=Easy)
          |  rating INTEGER NOT NULL,
          |  -- FSRS State.value before this review
          |  previousState INTEGER,
          |  -- FSRS State.value after this review
          |  nextState INTEGER NOT NULL,
          |  previousDueAt INTEGER,
          |  -- Start-of-day aligned for Review cards with scheduledDays >= 1
          |  nextDueAt INTEGER NOT NULL,
          |  stability REAL NOT NULL,
          |  difficulty REAL NOT NULL,
          |  elapsedDays REAL NOT NULL,
          |  scheduledDays REAL NOT NULL,
          |  reps INTEGER NOT NULL,
          |  lapses INTEGER NOT NULL,
          |  -- SESSION_PAGE_REVIEW | MANUAL_REMEMORIZE | MIGRATION_REBUILD
          |  sourceType TEXT NOT NULL,
          |  -- Session id for SESSION_PAGE_REVIEW rows
          |  sourceId TEXT,
          |  -- Full SrsRecordLog serialized as JSON for reconstruction without replay
          |  logJson TEXT NOT NULL,
          |  -- Full SrsRecordCard state after this review, serialized as JSON
          |  cardJson TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // iterations and editHistory hold the wird's nested data as TEXT. The cache tables refer to
      // wird ids and iteration ids by value only, so deleting a wird row does not cascade to them.
      driver.execute(null, """
          |CREATE TABLE wird (
          |  id TEXT PRIMARY KEY NOT NULL,
          |  name TEXT NOT NULL,
          |  action TEXT NOT NULL,
          |  quantity TEXT NOT NULL,
          |  range TEXT NOT NULL,
          |  schedule TEXT NOT NULL,
          |  settings TEXT NOT NULL,
          |  isArchived INTEGER NOT NULL,
          |  isDeleted INTEGER NOT NULL,
          |  createdAt INTEGER NOT NULL,
          |  updatedAt INTEGER NOT NULL,
          |  iterations TEXT NOT NULL,
          |  editHistory TEXT NOT NULL,
          |
          |  syncedAt INTEGER
          |)
          """.trimMargin(), 0)
      // Unique, so inserting a second row with the same iterationId and idx fails unless the
      // statement resolves the conflict, for example with INSERT OR REPLACE.
      driver.execute(null,
          "CREATE UNIQUE INDEX idx_cached_wird_session_iteration_id_idx ON cachedWirdSession(iterationId, idx)",
          0)
      // Indexes come after all tables because each one names a table that must already exist. This
      // set has to match the union of indexes that the migration steps add.
      driver.execute(null, "CREATE INDEX idx_mistake_sessionId ON mistake(sessionId)", 0)
      driver.execute(null, "CREATE INDEX idx_mistake_updatedAt ON mistake(updatedAt)", 0)
      driver.execute(null, "CREATE INDEX idx_mistake_syncedAt ON mistake(syncedAt)", 0)
      driver.execute(null, "CREATE INDEX idx_session_updatedAt ON session(updatedAt)", 0)
      driver.execute(null, "CREATE INDEX idx_session_syncedAt ON session(syncedAt)", 0)
      driver.execute(null, "CREATE INDEX idx_session_startedAt ON session(startedAt)", 0)
      // Partial index: SQLite uses it only for queries whose WHERE clause implies both isDeleted =
      // 0 and date > ''.
      driver.execute(null,
          "CREATE INDEX idx_session_streak_dates ON session(date, isDeleted) WHERE isDeleted = 0 AND date > ''",
          0)
      driver.execute(null, "CREATE INDEX idx_spot_test_updatedAt ON spotTest(updatedAt)", 0)
      driver.execute(null, "CREATE INDEX idx_spot_test_syncedAt ON spotTest(syncedAt)", 0)
      driver.execute(null, "CREATE INDEX idx_spot_test_startedAt ON spotTest(startedAt)", 0)
      // Leftmost-prefix rule: this index serves lookups that fix itemType and range over or order
      // by dueAt. The next one helps only when state is also fixed by equality.
      driver.execute(null, "CREATE INDEX idx_srs_item_state_due ON srsItemState(itemType, dueAt)", 0)
      driver.execute(null,
          "CREATE INDEX idx_srs_item_state_state_due ON srsItemState(itemType, state, dueAt)", 0)
      driver.execute(null,
          "CREATE INDEX idx_srs_review_log_item_review ON srsReviewLog(itemType, itemId, reviewAt)",
          0)
      driver.execute(null, "CREATE INDEX idx_wird_updatedAt ON wird(updatedAt)", 0)
      driver.execute(null, "CREATE INDEX idx_wird_syncedAt ON wird(syncedAt)", 0)
      return QueryResult.Unit
    }

    // Applies each step N to N+1 for which oldVersion <= N < newVersion, in ascending order. The
    // blocks are separate ifs rather than else-ifs, so several can run in one call. Example:
    // oldVersion 7 and newVersion 9 run the blocks guarded by 7 and 8 only. When oldVersion equals
    // newVersion, nothing runs.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Step 1 to 2 adds only indexes. The session, mistake and wird tables are never created by
      // any step, so they must already exist at version 1.
      if (oldVersion <= 1L && newVersion > 1L) {
        driver.execute(null, "CREATE INDEX idx_session_updatedAt ON session(updatedAt)", 0)
        driver.execute(null, "CREATE INDEX idx_session_syncedAt ON session(syncedAt)", 0)
        driver.execute(null, "CREATE INDEX idx_mistake_sessionId ON mistake(sessionId)", 0)
        driver.execute(null, "CREATE INDEX idx_mistake_updatedAt ON mistake(updatedAt)", 0)
        driver.execute(null, "CREATE INDEX idx_mistake_syncedAt ON mistake(syncedAt)", 0)
        driver.execute(null, "CREATE INDEX idx_wird_updatedAt ON wird(updatedAt)", 0)
        driver.execute(null, "CREATE INDEX idx_wird_syncedAt ON wird(syncedAt)", 0)
      }
      // Step 2 to 3 creates both wird cache tables without completedAt, which is only added in the
      // step from 12 to 13.
      if (oldVersion <= 2L && newVersion > 2L) {
        driver.execute(null, """
            |CREATE TABLE cachedWirdIteration (
            |  iterationId TEXT PRIMARY KEY NOT NULL,
            |  wirdId TEXT NOT NULL,
            |
            |  createdAt INTEGER NOT NULL,
            |
            |  wirdUpdatedAt INTEGER NOT NULL,
            |
            |  sessionsCount INTEGER NOT NULL,
            |  sessionsUpdatedAt INTEGER NOT NULL,
            |
            |  ayahStats TEXT
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE cachedWirdSession (
            |  id TEXT PRIMARY KEY NOT NULL,
            |
            |  iterationId TEXT NOT NULL,
            |  wirdId TEXT NOT NULL,
            |
            |  idx INTEGER NOT NULL,
            |
            |  plannedStartAt INTEGER,
            |  plannedCompleteBy INTEGER,
            |
            |  status TEXT,
            |
            |  wirdSessionJson TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE UNIQUE INDEX idx_cached_wird_session_iteration_id_idx ON cachedWirdSession(iterationId, idx)",
            0)
      }
      // Step 3 to 4 creates ayahStats and quranIdStats with the same definitions as in create.
      if (oldVersion <= 3L && newVersion > 3L) {
        driver.execute(null, """
            |CREATE TABLE ayahStats (
            |  -- Info
            |  id INTEGER PRIMARY KEY NOT NULL,
            |  fractionOfPage REAL NOT NULL,
            |  wordCount INTEGER NOT NULL,
            |  -- Stats
            |  memorizedAt INTEGER,
            |  lastReadAt INTEGER,
            |  lastReviewedAt INTEGER,
            |  readCount INTEGER NOT NULL DEFAULT 0,
            |  reviewCount INTEGER NOT NULL DEFAULT 0,
            |  mistakeCount INTEGER NOT NULL DEFAULT 0,
            |  mistakeWordCount INTEGER NOT NULL DEFAULT 0,
            |  -- Averages
            |  ayahAccuracyAvg REAL NOT NULL DEFAULT 0.0,
            |  mistakeCountAvg REAL NOT NULL DEFAULT 0.0,
            |  wordAccuracyAvg REAL NOT NULL DEFAULT 0.0,
            |  mppAvg REAL NOT NULL DEFAULT 0.0,
            |  reviewGapDaysAvg REAL NOT NULL DEFAULT 0.0,
            |  -- History
            |  reviewDates TEXT NOT NULL,
            |  reviewTimes TEXT NOT NULL,
            |  mistakeCounts TEXT NOT NULL,
            |  mistakeWordCounts TEXT NOT NULL,
            |  reviewGapsDays TEXT NOT NULL,
            |  -- Metadata
            |  maxSessionUpdatedAt INTEGER NOT NULL,
            |  updatedAt INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE quranIdStats (
            |  -- Info
            |  id INTEGER NOT NULL,
            |  type TEXT NOT NULL,
            |  -- Stats
            |  memorizedAt INTEGER,
            |  lastReadAt INTEGER,
            |  lastReviewedAt INTEGER,
            |  readCount INTEGER NOT NULL DEFAULT 0,
            |  reviewCount INTEGER NOT NULL DEFAULT 0,
            |  mistakeCount INTEGER NOT NULL DEFAULT 0,
            |  mistakeWordCount INTEGER NOT NULL DEFAULT 0,
            |  -- Averages
            |  ayahAccuracyAvg REAL NOT NULL DEFAULT 0.0,
            |  mistakeCountAvg REAL NOT NULL DEFAULT 0.0,
            |  wordAccuracyAvg REAL NOT NULL DEFAULT 0.0,
            |  mppAvg REAL NOT NULL DEFAULT 0.0,
            |  reviewGapDaysAvg REAL NOT NULL DEFAULT 0.0,
            |  -- Metadata
            |  maxSessionUpdatedAt INTEGER NOT NULL,
            |  updatedAt INTEGER NOT NULL,
            |  -- Composite Primary Key
            |  PRIMARY KEY (id, type)
            |)
            """.trimMargin(), 0)
      }
      if (oldVersion <= 4L && newVersion > 4L) {
        driver.execute(null, "CREATE INDEX idx_session_startedAt ON session(startedAt)", 0)
      }
      // Existing mistake rows get NULL in the new column, and the column lands after syncedAt
      // rather than after ayah.
      if (oldVersion <= 5L && newVersion > 5L) {
        driver.execute(null, "ALTER TABLE mistake ADD COLUMN correctedUpToWordNumber INTEGER", 0)
      }
      // Step 6 to 7 creates the checkpoint table without manualEntriesHash, which the following
      // step adds.
      if (oldVersion <= 6L && newVersion > 6L) {
        driver.execute(null, """
            |CREATE TABLE ayahStatsCheckpoint (
            |  -- Info
            |  id TEXT PRIMARY KEY NOT NULL,
            |  -- Data
            |  ayahStatsJson TEXT NOT NULL,
            |  -- Metadata
            |  maxDate TEXT NOT NULL,
            |  maxSessionUpdatedAt INTEGER NOT NULL,
            |  maxSessionStartedAt INTEGER NOT NULL,
            |  maxSessionId TEXT NOT NULL,
            |  sessionsCount INTEGER NOT NULL,
            |  createdAt INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
      }
      // The existing checkpoints are deleted first, so no pre-step row survives with the default 0
      // as its hash. The DEFAULT is required because SQLite refuses to add a NOT NULL column
      // without a non-null default.
      if (oldVersion <= 7L && newVersion > 7L) {
        driver.execute(null, "DELETE FROM ayahStatsCheckpoint", 0)
        driver.execute(null,
            "ALTER TABLE ayahStatsCheckpoint ADD COLUMN manualEntriesHash INTEGER NOT NULL DEFAULT 0",
            0)
      }
      // Step 8 to 9 creates spotTest and its three indexes, matching create.
      if (oldVersion <= 8L && newVersion > 8L) {
        driver.execute(null, """
            |CREATE TABLE spotTest(
            |  id TEXT PRIMARY KEY NOT NULL,
            |  groupId TEXT NOT NULL,
            |
            |  settings TEXT NOT NULL,
            |  state TEXT NOT NULL,
            |  score REAL NOT NULL,
            |  roundScores TEXT NOT NULL,
            |
            |  createdAt INTEGER NOT NULL,
            |  startedAt INTEGER NOT NULL,
            |  endedAt INTEGER NOT NULL,
            |  updatedAt INTEGER NOT NULL,
            |  date TEXT NOT NULL,
            |
            |  version TEXT NOT NULL,
            |  syncedAt INTEGER
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE INDEX idx_spot_test_updatedAt ON spotTest(updatedAt)", 0)
        driver.execute(null, "CREATE INDEX idx_spot_test_syncedAt ON spotTest(syncedAt)", 0)
        driver.execute(null, "CREATE INDEX idx_spot_test_startedAt ON spotTest(startedAt)", 0)
      }
      // Step 9 to 10 creates the three SRS tables and their indexes. Here srsItemState has no
      // todayProgress or progressDate.
      if (oldVersion <= 9L && newVersion > 9L) {
        driver.execute(null, """
            |CREATE TABLE srsMetaData (
            |  scope TEXT PRIMARY KEY NOT NULL,
            |  schemaVersion INTEGER NOT NULL,
            |  algorithmVersion TEXT NOT NULL,
            |  settingsHash TEXT NOT NULL,
            |  memorizedAyahsHash TEXT NOT NULL,
            |  rememorizeLogHash TEXT NOT NULL,
            |  rememorizeLogSource TEXT NOT NULL,
            |  timezoneId TEXT NOT NULL,
            |  sessionsCount INTEGER NOT NULL,
            |  sessionsMaxUpdatedAt INTEGER NOT NULL,
            |  sessionsMaxStartedAt INTEGER NOT NULL,
            |  sessionsBoundaryId TEXT,
            |  maxDate TEXT,
            |  rememorizeLogLength INTEGER NOT NULL DEFAULT 0,
            |  createdAt INTEGER NOT NULL,
            |  updatedAt INTEGER NOT NULL,
            |  status TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE srsItemState (
            |  itemType TEXT NOT NULL,
            |  itemId INTEGER NOT NULL,
            |  dueAt INTEGER NOT NULL,
            |  state INTEGER NOT NULL,
            |  stability REAL NOT NULL,
            |  difficulty REAL NOT NULL,
            |  elapsedDays REAL NOT NULL,
            |  scheduledDays REAL NOT NULL,
            |  reps INTEGER NOT NULL,
            |  lapses INTEGER NOT NULL,
            |  lastReviewAt INTEGER,
            |  lastRating INTEGER,
            |  isColdStart INTEGER NOT NULL,
            |  pageFraction REAL,
            |  updatedAt INTEGER NOT NULL,
            |  cardJson TEXT NOT NULL,
            |  PRIMARY KEY (itemType, itemId)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE INDEX idx_srs_item_state_due ON srsItemState(itemType, dueAt)", 0)
        driver.execute(null,
            "CREATE INDEX idx_srs_item_state_state_due ON srsItemState(itemType, state, dueAt)",
            0)
        driver.execute(null, """
            |CREATE TABLE srsReviewLog (
            |  id TEXT PRIMARY KEY NOT NULL,
            |  itemType TEXT NOT NULL,
            |  itemId INTEGER NOT NULL,
            |  reviewAt INTEGER NOT NULL,
            |  ordinal INTEGER NOT NULL,
            |  rating INTEGER NOT NULL,
            |  previousState INTEGER,
            |  nextState INTEGER NOT NULL,
            |  previousDueAt INTEGER,
            |  nextDueAt INTEGER NOT NULL,
            |  stability REAL NOT NULL,
            |  difficulty REAL NOT NULL,
            |  elapsedDays REAL NOT NULL,
            |  scheduledDays REAL NOT NULL,
            |  reps INTEGER NOT NULL,
            |  lapses INTEGER NOT NULL,
            |  sourceType TEXT NOT NULL,
            |  sourceId TEXT,
            |  logJson TEXT NOT NULL,
            |  cardJson TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX idx_srs_review_log_item_review ON srsReviewLog(itemType, itemId, reviewAt)",
            0)
      }
      // Appended after cardJson, and existing rows get NULL in both columns.
      if (oldVersion <= 10L && newVersion > 10L) {
        driver.execute(null, "ALTER TABLE srsItemState ADD COLUMN todayProgress REAL", 0)
        driver.execute(null, "ALTER TABLE srsItemState ADD COLUMN progressDate TEXT", 0)
      }
      // Step 11 to 12 creates the partial streak index, with the same predicate as in create.
      if (oldVersion <= 11L && newVersion > 11L) {
        driver.execute(null,
            "CREATE INDEX idx_session_streak_dates ON session(date, isDeleted) WHERE isDeleted = 0 AND date > ''",
            0)
      }
      // The column is added first, then both cache tables are emptied. As a result, no cached
      // session or iteration from before version 13 remains, and every row written afterwards has
      // the completedAt column available.
      if (oldVersion <= 12L && newVersion > 12L) {
        driver.execute(null, "ALTER TABLE cachedWirdSession ADD COLUMN completedAt INTEGER", 0)
        driver.execute(null, "DELETE FROM cachedWirdSession", 0)
        driver.execute(null, "DELETE FROM cachedWirdIteration", 0)
      }
      return QueryResult.Unit
    }

    // Splits the version range at each callback, so each callback's block sees the schema exactly
    // as it stands at afterVersion + 1. Example: from 5 to 13 with callbacks at 7 and 10,
    // migrateInternal(5, 8) runs steps 5 to 7, then callback 7 runs. Next, migrateInternal(8, 11)
    // runs steps 8 to 10, then callback 10 runs. Finally migrateInternal(11, 13) runs steps 11 and
    // 12.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Holds the first step not yet applied. It starts at oldVersion and moves to afterVersion +
      // 1 after each callback.
      var lastVersion = oldVersion
      // filter builds its list before forEach starts, so callbacks are selected against
      // oldVersion. Any callback with afterVersion below oldVersion, or at or above newVersion, is
      // dropped. sortedBy keeps the segments moving forward. If two callbacks share an
      // afterVersion, the second calls migrateInternal(v + 1, v + 1), which applies no step, and
      // then runs its block.
      callbacks.filter { it.afterVersion in lastVersion..newVersion - 1L }.sortedBy { it.afterVersion }.forEach {
           callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion + 1L)
        // Updated before the block runs, so the next segment starts at the first step after the
        // callback's version.
        lastVersion = callback.afterVersion + 1L
        callback.block(driver)
      }
      // Runs the remaining steps after the last callback, or the whole range when no callback
      // matched. It is skipped when the last callback's afterVersion + 1 already equals
      // newVersion.
      if (lastVersion < newVersion) {
          migrateInternal(driver, lastVersion, newVersion)
        }
      return QueryResult.Unit
    }
  }
}
