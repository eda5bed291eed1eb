/*
 * Builds a SelectAllWithMistakes from 36 untyped values. It implements FunctionN because that
 * arity is larger than the fixed-arity Kotlin function interfaces cover. Each argument is cast,
 * and numeric ones are converted, into the matching constructor slot.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType

import kotlin.jvm.functions.FunctionN

internal object SessionQueriesSelectAllWithMistakesRowFactory : FunctionN<SelectAllWithMistakes> {
  override val arity: Int
    get() = 36

  override operator fun invoke(vararg args: Any?): SelectAllWithMistakes {
    // Any other count is rejected before casting. A caller that drops or adds a column therefore
    // fails with IllegalArgumentException rather than with confusing cast errors.
    if (args.size != 36) {
      throw IllegalArgumentException("Expected 36 arguments")
    }
    // Non-null numeric fields accept any Number and convert it, so an Int 5 given for pages
    // becomes 5L. Nullable fields use plain casts, so a wrongly boxed value, such as a Long for
    // ayah, throws ClassCastException. The List<Position> cast is unchecked, so its element type
    // is not verified.
    return SelectAllWithMistakes(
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
