/*
 * Wraps mapSessionWithMistakes as a singleton function reference and turns each call into a Pair
 * of a Session and a nullable RecitationSessionMistake. Two entry points lead to the same call.
 * The vararg invoke, reached through FunctionN, checks the count and casts each slot. The typed
 * invoke is for Kotlin callers that already hold the 37 values with their real types. The object
 * keeps no state of its own between calls.
 */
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
 * Reference to mapSessionWithMistakes in DBUtilsKt. Its 37 parameters are past the largest fixed
 * FunctionN arity (22), hence FunctionN with an array of arguments. The signature string has to
 * change whenever that function's parameters change.
 */
internal object MmdMemorizationSessionsWithMistakesOldestFirstMapper : FunctionReferenceImpl(
    37, Class.forName("ai.zenvovo.shared.DBUtilsKt"), "mapSessionWithMistakes", "mapSessionWithMistakes(Ljava/lang/String;Ljava/lang/String;Lai/zenvovo/shared/wird/SessionType;JJJJLjava/lang/String;JLjava/lang/Boolean;IIIILjava/lang/Integer;ZLai/zenvovo/shared/wird/RecitationMode;Ljava/lang/Boolean;Ljava/lang/Long;Ljava/lang/String;Ljava/lang/String;Lai/zenvovo/shared/wird/MistakeType;Ljava/lang/String;Ljava/lang/String;Ljava/util/List;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;Ljava/lang/Long;)Lkotlin/Pair;", 1
), FunctionN<Any?> {
    /**
     * The cast of slot 24 to List<Position>? checks only that the value is a List, because the
     * element type is erased. A list of other elements passes here and fails only when an element
     * is later read as a Position.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(vararg args: Any?): Pair<Session, RecitationSessionMistake?> {
        // Checks the length before any slot is read. An array one short would fail with an index
        // error at args[36], and one value too many would be ignored without any signal.
        if (args.size != 37) {
            // Thrown before mapSessionWithMistakes runs, so no partial Session is built from a
            // malformed array.
            throw IllegalArgumentException("Expected 37 arguments")
        }
        // Slots 0–18 feed the session part, in the order mapSession takes, and slots 19–36 feed
        // the mistake part. Required numbers are read through Number and accept Int or Long.
        // Nullable Int? and Long? slots must already hold that exact boxed type. Null in a
        // required slot throws.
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
     * This typed overload is not part of FunctionN and needs no casts. The compiler checks each
     * argument, so a wrong Int/Long width or a null in a non-null slot fails at compile time
     * rather than as a cast or null error. Its order matches the array slots. The parameter
     * labelled correctedUpToWordNumber is the 27th, so after it each pN label sits one place
     * before its position: p27 is the 28th argument, at array index 27.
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
        // Passes the 37 values straight through in declared order and returns
        // mapSessionWithMistakes' Pair unchanged, with its mistake side possibly null.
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
