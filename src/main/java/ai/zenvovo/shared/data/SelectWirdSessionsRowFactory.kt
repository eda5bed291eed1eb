/*
 * Assembles a SelectWirdSessions from 36 positional values with the same slot types that
 * SelectWirdSessionsCursorMapper produces, so it can serve as that mapper's FunctionN. The
 * operator invoke takes named, typed parameters and constructs the data class with them in order.
 * The override invoke receives an untyped array, rejects a wrong count, casts or converts each
 * element and calls the typed overload. Nothing is held between calls.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

import kotlin.jvm.functions.FunctionN

object SelectWirdSessionsRowFactory : FunctionN<ai.zenvovo.shared.data.SelectWirdSessions> {
  /**
   * Must equal the number of values the cursor mapper passes and the size checked below.
   */
  override val arity: kotlin.Int
    get() = 36

  /**
   * Parameter order is the contract: swapping two same-typed neighbours, such as
   * firestoreMistakeId and firestoreMistakeWordPositionId, still compiles and runs but stores each
   * value in the other's field.
   */
  public operator fun `invoke`(
    id: kotlin.String,
    Wirdid: kotlin.String?,
    type: ai.zenvovo.shared.wird.SessionType,
    startsurahnumber: kotlin.Long,
    startayahnumber: kotlin.Long,
    endsurahnumber: kotlin.Long,
    endayahnumber: kotlin.Long,
    date: kotlin.String,
    mistakescount: kotlin.Long,
    recited: kotlin.Boolean?,
    startSurahNumber: kotlin.Int,
    startAyahNumber: kotlin.Int,
    endSurahNumber: kotlin.Int,
    endAyahNumber: kotlin.Int,
    hasanat: kotlin.Int?,
    isUploadingToFirestore: kotlin.Boolean,
    recitationMode: ai.zenvovo.shared.wird.RecitationMode?,
    wasSkipped: kotlin.Boolean?,
    sequence: kotlin.Long?,
    firestoreDocumentId: kotlin.String?,
    firestoreSurahId: kotlin.String?,
    mistakeType: ai.zenvovo.shared.wird.MistakeType?,
    firestoreMistakeId: kotlin.String?,
    firestoreMistakeWordPositionId: kotlin.String?,
    positions: kotlin.collections.List<ai.zenvovo.shared.wird.Position>?,
    ayah: kotlin.Int?,
    stateIndexStart: kotlin.Int?,
    stateIndexEnd: kotlin.Int?,
    startTimeMs: kotlin.Int?,
    endTimeMs: kotlin.Int?,
    startcreatedat: kotlin.Long?,
    startupdatedat: kotlin.Long?,
    startdeletedat: kotlin.Long?,
    endcreatedat: kotlin.Long?,
    endupdatedat: kotlin.Long?,
    enddeletedat: kotlin.Long?,
  ): ai.zenvovo.shared.data.SelectWirdSessions = ai.zenvovo.shared.data.SelectWirdSessions(id, Wirdid, type,
      startsurahnumber, startayahnumber, endsurahnumber, endayahnumber, date, mistakescount,
      recited, startSurahNumber, startAyahNumber, endSurahNumber, endAyahNumber, hasanat,
      isUploadingToFirestore, recitationMode, wasSkipped, sequence, firestoreDocumentId,
      firestoreSurahId, mistakeType, firestoreMistakeId, firestoreMistakeWordPositionId, positions,
      ayah, stateIndexStart, stateIndexEnd, startTimeMs, endTimeMs, startcreatedat, startupdatedat,
      startdeletedat, endcreatedat, endupdatedat, enddeletedat)

  // Untyped entry point: unpacks the 36 column values and forwards them to the typed overload.
  @Suppress("UNCHECKED_CAST")
  public override fun `invoke`(vararg args: kotlin.Any?): ai.zenvovo.shared.data.SelectWirdSessions {
    // Checked first, so a short array can't raise ArrayIndexOutOfBoundsException partway through
    // the casts.
    if (args.size != 36) {
      throw IllegalArgumentException("Expected 36 arguments")
    }
    // Numeric slots 3–6 and 8 widen any Number via toLong, and slots 10–13 truncate via toInt, so
    // 3L becomes 3 and Int.MAX_VALUE + 1L becomes Int.MIN_VALUE. The remaining slots are bare
    // casts: a wrong type raises ClassCastException, and a null in non-null slot 0, 2, 7 or 15
    // fails too. The List<Position> element type is erased, so bad elements surface only when
    // read.
    return invoke(
      args[0] as kotlin.String,
      args[1] as kotlin.String?,
      args[2] as SessionType,
      (args[3] as kotlin.Number).toLong(),
      (args[4] as kotlin.Number).toLong(),
      (args[5] as kotlin.Number).toLong(),
      (args[6] as kotlin.Number).toLong(),
      args[7] as kotlin.String,
      (args[8] as kotlin.Number).toLong(),
      args[9] as kotlin.Boolean?,
      (args[10] as kotlin.Number).toInt(),
      (args[11] as kotlin.Number).toInt(),
      (args[12] as kotlin.Number).toInt(),
      (args[13] as kotlin.Number).toInt(),
      args[14] as kotlin.Int?,
      args[15] as kotlin.Boolean,
      args[16] as RecitationMode?,
      args[17] as kotlin.Boolean?,
      args[18] as kotlin.Long?,
      args[19] as kotlin.String?,
      args[20] as kotlin.String?,
      args[21] as MistakeType?,
      args[22] as kotlin.String?,
      args[23] as kotlin.String?,
      args[24] as kotlin.collections.List<Position>?,
      args[25] as kotlin.Int?,
      args[26] as kotlin.Int?,
      args[27] as kotlin.Int?,
      args[28] as kotlin.Int?,
      args[29] as kotlin.Int?,
      args[30] as kotlin.Long?,
      args[31] as kotlin.Long?,
      args[32] as kotlin.Long?,
      args[33] as kotlin.Long?,
      args[34] as kotlin.Long?,
      args[35] as kotlin.Long?
    )
  }
}
