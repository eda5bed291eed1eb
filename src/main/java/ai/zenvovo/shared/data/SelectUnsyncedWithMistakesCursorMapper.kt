package ai.zenvovo.shared.data

import app.cash.sqldelight.db.SqlCursor

import kotlin.jvm.functions.FunctionN

/**
 * Reads one 37-column row and hands the values to the mapper in column order, decoding stored
 * columns through the session and mistake adapters.
 */
internal class SelectUnsyncedWithMistakesCursorMapper(
  private val mapper: FunctionN<Any>,
  private val sessionQueries: SessionQueries,
) : Function1<SqlCursor, Any> {
  public override fun invoke(cursor: SqlCursor): Any {
    // Indices 0, 2–8, 10–13 and 15 use !!, so a NULL there throws. Indices 1, 9, 14 and 16–36 may
    // be NULL, and ?.let skips their adapters in that case. The order must match the mapper's
    // parameter order, because a shift only fails at runtime as a cast error.
    return mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      sessionQueries.sessionAdapter.sessionTypeAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getBoolean(9),
      cursor.getLong(10)!!.let { sessionQueries.sessionAdapter.startSurahNumberAdapter.decode(it)
          },
      cursor.getLong(11)!!.let { sessionQueries.sessionAdapter.startAyahNumberAdapter.decode(it)
          },
      cursor.getLong(12)!!.let { sessionQueries.sessionAdapter.endSurahNumberAdapter.decode(it) },
      cursor.getLong(13)!!.let { sessionQueries.sessionAdapter.endAyahNumberAdapter.decode(it) },
      cursor.getLong(14)?.let { sessionQueries.sessionAdapter.hasanatAdapter.decode(it) },
      cursor.getBoolean(15)!!,
      cursor.getString(16)?.let { sessionQueries.sessionAdapter.recitationModeAdapter.decode(it) },
      cursor.getBoolean(17),
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let {
          sessionQueries.mistakeAdapter.mistakeTypeAdapter.decode(it) },
      cursor.getString(22),
      cursor.getString(23),
      cursor.getString(24)?.let { sessionQueries.mistakeAdapter.positionsAdapter.decode(it) },
      cursor.getLong(25)?.let { sessionQueries.mistakeAdapter.ayahAdapter.decode(it) },
      cursor.getLong(26)?.let { sessionQueries.mistakeAdapter.correctedUpToWordNumberAdapter.decode(it) },
      cursor.getLong(27)?.let { sessionQueries.mistakeAdapter.stateIndexStartAdapter.decode(it) },
      cursor.getLong(28)?.let { sessionQueries.mistakeAdapter.stateIndexEndAdapter.decode(it) },
      cursor.getLong(29)?.let { sessionQueries.mistakeAdapter.startTimeMsAdapter.decode(it) },
      cursor.getLong(30)?.let { sessionQueries.mistakeAdapter.endTimeMsAdapter.decode(it) },
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35),
      cursor.getLong(36)
    )
  }
}
