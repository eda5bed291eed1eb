/*
 * Wraps mapStreakInfo as a three-argument function object that passes three Long values through
 * and returns the StreakInfo built from them.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.session.StreakInfo
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor JJJ means three non-null long parameters.
 */
internal object StreakInfoMapper : FunctionReferenceImpl(
    3, Class.forName("ai.zenvovo.shared.DBUtilsKt"), "mapStreakInfo", "mapStreakInfo(JJJ)Lai/zenvovo/shared/session/StreakInfo;", 1
), Function3<Long, Long, Long, StreakInfo> {
    override operator fun invoke(p0: Long, p1: Long, p2: Long): StreakInfo {
        return mapStreakInfo(
            p0,
            p1,
            p2,
        )
    }
}
