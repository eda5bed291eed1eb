/*
 * Builds a SelectActiveSessionsWithMistakes from a row of 36 values. The typed invoke forwards its
 * arguments by position to the constructor. The vararg invoke, which FunctionN requires, checks
 * the count, casts each untyped value and then calls the typed one. A caller holding this object
 * only as a FunctionN reaches it through the vararg form.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import kotlin.jvm.functions.FunctionN

/**
 * FunctionN is used because 36 parameters exceed the fixed Kotlin function types, which stop at
 * Function22.
 */
internal object SessionQueriesSelectActiveSessionsWithMistakesRowFactory : FunctionN<SelectActiveSessionsWithMistakes> {
  /**
   * The argument count the vararg invoke accepts; it has to equal the size checked there.
   */
  override val arity: Int
    get() = 36

  /**
   * Typed entry point: every value is already decoded, and the last six columns stay plain Long?
   * with no adapter applied.
   */
  operator fun invoke(
    id: String,
    label: String?,
    sessionType: SessionType,
    createdAt: Long,
    startedAt: Long,
    endedAt: Long,
    updatedAt: Long,
    date: String,
    timestamp: Long,
    completed: Boolean?,
    startSurahNumber: Int,
    startAyahNumber: Int,
    endSurahNumber: Int,
    endAyahNumber: Int,
    hasanat: Int?,
    isDeleted: Boolean,
    recitationMode: RecitationMode?,
    isPaused: Boolean?,
    pauseTime: Long?,
    mistakeId: String?,
    description: String?,
    mistakeType: MistakeType?,
    correction: String?,
    note: String?,
    positions: List<Position>?,
    ayah: Int?,
    stateIndexStart: Int?,
    stateIndexEnd: Int?,
    startTimeMs: Int?,
    endTimeMs: Int?,
    session_duration: Long?,
    date_timestamp: Long?,
    date_timestamp_: Long?,
    deleted: Long?,
    deleted_: Long?,
    duration: Long?,
  ): SelectActiveSessionsWithMistakes = 
      SelectActiveSessionsWithMistakes(
      id,
      label,
      sessionType,
      createdAt,
      startedAt,
      endedAt,
      updatedAt,
      date,
      timestamp,
      completed,
      startSurahNumber,
      startAyahNumber,
      endSurahNumber,
      endAyahNumber,
      hasanat,
      isDeleted,
      recitationMode,
      isPaused,
      pauseTime,
      mistakeId,
      description,
      mistakeType,
      correction,
      note,
      positions,
      ayah,
      stateIndexStart,
      stateIndexEnd,
      startTimeMs,
      endTimeMs,
      session_duration,
      date_timestamp,
      date_timestamp_,
      deleted,
      deleted_,
      duration
      )

  /**
   * For List<Position>? the cast checks only that the value is a List, since generics are erased,
   * so a list of another element type fails later, when an element is read.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke(vararg args: Any?): SelectActiveSessionsWithMistakes {
    // Any other count is rejected before casting, so a short or long array fails here with
    // IllegalArgumentException rather than an index error part-way through.
    if (args.size != 36) {
      // The message names only the expected count, not the count received.
      throw IllegalArgumentException("Expected 36 arguments")
    }
    // Required columns 3–6, 8 and 10–13 go through Number, so Int and Long both convert: an Int 42
    // becomes 42L for createdAt. Nullable numeric columns use direct casts instead, so a Long at
    // index 25, where Int? is expected, throws ClassCastException.
    return invoke(
      args[0] as String,
      args[1] as String?,
      args[2] as SessionType,
      (args[3] as Number).toLong(),
      (args[4] as Number).toLong(),
      (args[5] as Number).toLong(),
      (args[6] as Number).toLong(),
      args[7] as String,
      (args[8] as Number).toLong(),
      args[9] as Boolean?,
      (args[10] as Number).toInt(),
      (args[11] as Number).toInt(),
      (args[12] as Number).toInt(),
      (args[13] as Number).toInt(),
      args[14] as Int?,
      args[15] as Boolean,
      args[16] as RecitationMode?,
      args[17] as Boolean?,
      args[18] as Long?,
      args[19] as String?,
      args[20] as String?,
      args[21] as MistakeType?,
      args[22] as String?,
      args[23] as String?,
      args[24] as List<Position>?,
      args[25] as Int?,
      args[26] as Int?,
      args[27] as Int?,
      args[28] as Int?,
      args[29] as Int?,
      args[30] as Long?,
      args[31] as Long?,
      args[32] as Long?,
      args[33] as Long?,
      args[34] as Long?,
      args[35] as Long?
      )
  }
}
