package ai.zenvovo.shared

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import kotlin.Pair
import kotlin.jvm.functions.FunctionN
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Reference to mapSessionWithMistakes in DBUtilsKt. With 37 parameters it is above the fixed
 * FunctionN arities (up to 22), so it implements FunctionN and receives its arguments as one
 * array. The name and signature strings must stay in step with that function's parameter list.
 */
internal object MemorizationSessionsWithMistakesNewestFirstMapper : FunctionReferenceImpl(
    37, Class.forName("ai.zenvovo.shared.DBUtilsKt"), "mapSessionWithMistakes", "mapSessionWithMistakes(Ljava/lang/String;Ljava/lang/String;Lai/zenvovo/shared/wird/SessionType;JJJJLjava/lang/String;JLjava/lang/Boolean;IIIILjava/lang/Integer;ZLai/zenvovo/shared/wird/RecitationMode;Ljava/lang/Boolean;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Lai/zenvovo/shared/wird/MistakeType;Ljava/lang/String;Ljava/lang/String;Ljava/util/List;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;)Lkotlin/Pair;", 1
), FunctionN<Any?> {
    /**
     * The List<Position> cast cannot check element types at runtime. A list holding something else
     * fails only later, when its elements are read.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(vararg args: Any?): Pair<Session, RecitationSessionMistake?> {
        // Without this check, 36 values would fail with an index error on the last slot, and 38
        // would silently drop the extra one.
        if (args.size != 37) {
            throw IllegalArgumentException("Expected 37 arguments")
        }
        // Indexes 0–18 are the session columns in mapSession's order, and 19–36 are the mistake
        // columns. Non-null numbers go through Number, so a boxed Int or Long both fit. Nullable
        // Int? and Long? are cast directly and reject the other width. A null in a non-null slot
        // throws.
        return mapSessionWithMistakes(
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
            args[30] as Int?,
            args[31] as Long?,
            args[32] as Long?,
            args[33] as Long?,
            args[34] as Long?,
            args[35] as Long?,
            args[36] as Long?
        )
    }

    /**
     * Typed overload for Kotlin callers. It skips the array, the casts and the count check.
     */
    operator fun invoke(
        p1: String,
        p2: String?,
        p3: SessionType,
        p4: Long,
        p5: Long,
        p6: Long,
        p7: Long,
        p8: String,
        p9: Long,
        p10: Boolean?,
        p11: Int,
        p12: Int,
        p13: Int,
        p14: Int,
        p15: Int?,
        p16: Boolean,
        p17: RecitationMode?,
        p18: Boolean?,
        p19: Long?,
        p20: String?,
        p21: String?,
        p22: MistakeType?,
        p23: String?,
        p24: String?,
        p25: List<Position>?,
        p26: Int?,
        correctedUpToWordNumber: Int?,
        p27: Int?,
        p28: Int?,
        p29: Int?,
        p30: Int?,
        p31: Long?,
        p32: Long?,
        p33: Long?,
        p34: Long?,
        p35: Long?,
        p36: Long?
    ): Pair<Session, RecitationSessionMistake?> {
        return mapSessionWithMistakes(
            p1,
            p2,
            p3,
            p4,
            p5,
            p6,
            p7,
            p8,
            p9,
            p10,
            p11,
            p12,
            p13,
            p14,
            p15,
            p16,
            p17,
            p18,
            p19,
            p20,
            p21,
            p22,
            p23,
            p24,
            p25,
            p26,
            correctedUpToWordNumber,
            p27,
            p28,
            p29,
            p30,
            p31,
            p32,
            p33,
            p34,
            p35,
            p36
        )
    }
}
