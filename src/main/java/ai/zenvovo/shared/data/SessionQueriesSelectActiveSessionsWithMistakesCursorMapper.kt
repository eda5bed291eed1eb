package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.FunctionN

/**
 * The mapper is a FunctionN because a row has 37 columns, more than the fixed-arity function types
 * allow. Its arguments arrive untyped and are checked only when the mapper casts them.
 */
internal class SessionQueriesSelectActiveSessionsWithMistakesCursorMapper<out T : Any>(
  private val mapper: FunctionN<T>,
  private val queries: SessionQueries,
) : Function1<SqlCursor, T> {
  override fun invoke(cursor: SqlCursor): T {
    // Columns 0–18 are the session fields, with the same null rules as the plain session reader.
    // From 19 on every column is nullable: mistake fields are decoded by mistakeAdapter only when
    // present, and 31–36 are passed as raw Longs.
    return mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      queries.sessionAdapter.sessionTypeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getBoolean(9),
      queries.sessionAdapter.startSurahNumberAdapter.decode(cursor.getLong(10)!!),
      queries.sessionAdapter.startAyahNumberAdapter.decode(cursor.getLong(11)!!),
      queries.sessionAdapter.endSurahNumberAdapter.decode(cursor.getLong(12)!!),
      queries.sessionAdapter.endAyahNumberAdapter.decode(cursor.getLong(13)!!),
      cursor.getLong(14)?.let { queries.sessionAdapter.hasanatAdapter.decode(it) },
      cursor.getBoolean(15)!!,
      cursor.getString(16)?.let { queries.sessionAdapter.recitationModeAdapter.decode(it) },
      cursor.getBoolean(17),
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { queries.mistakeAdapter.mistakeTypeAdapter.decode(it) },
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24)?.let { queries.mistakeAdapter.positionsAdapter.decode(it) },
      cursor.getLong(25)?.let { queries.mistakeAdapter.ayahAdapter.decode(it) },
      cursor.getLong(26)?.let { queries.mistakeAdapter.correctedUpToWordNumberAdapter.decode(it) },
      cursor.getLong(27)?.let { queries.mistakeAdapter.stateIndexStartAdapter.decode(it) },
      cursor.getLong(28)?.let { queries.mistakeAdapter.stateIndexEndAdapter.decode(it) },
      cursor.getLong(29)?.let { queries.mistakeAdapter.startTimeMsAdapter.decode(it) },
      cursor.getLong(30)?.let { queries.mistakeAdapter.endTimeMsAdapter.decode(it) },
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35),
      cursor.getLong(36)
      )
  }
}
