/*
 * Exposes mapSession as a single Function19 instance, so session values can be mapped through a
 * plain function value; the call returns mapSession's Session unchanged.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType
import kotlin.jvm.functions.Function19
import kotlin.jvm.internal.FunctionReferenceImpl

internal object LastUpdatedUnsyncedQuranSessionMapper : FunctionReferenceImpl(
    19, Class.forName("ai.zenvovo.shared.DBUtilsKt"), "mapSession", "mapSession(Ljava/lang/String;Ljava/lang/String;Lai/zenvovo/shared/wird/SessionType;JJJJLjava/lang/String;JLjava/lang/Boolean;IIIILjava/lang/Integer;ZLai/zenvovo/shared/wird/RecitationMode;Ljava/lang/Boolean;Ljava/lang/Long;)Lai/zenvovo/shared/wird/Session;", 1
), Function19<String, String?, SessionType, Long, Long, Long, Long, String, Long, Boolean?, Int, Int, Int, Int, Int?, Boolean, RecitationMode?, Boolean?, Long?, Any?> {
    override operator fun invoke(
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
    ): Session {
        // Arguments reach mapSession in the same order; swapping two of the same type, such as the
        // Long values p4 to p7, would still compile.
        return mapSession(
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
        )
    }
}
