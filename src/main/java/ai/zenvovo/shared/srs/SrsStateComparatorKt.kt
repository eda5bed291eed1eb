/*
 * Holds the backlog rule and shared constants: a non-new card is backlog once now passes its due
 * time by more than twice its scheduled days, with a 30-day minimum.
 */
@file:JvmName("SrsStateComparatorKt")

package ai.zenvovo.shared.srs

internal fun isBacklogCard(state: Int, dueAt: Long, scheduledDays: Double, nowMs: Long): Boolean {
    if (state == STATE_NEW) return false
    val backlogThresholdMs = maxOf(scheduledDays * 2, 30.0) * COMPARATOR_MS_IN_DAY
    return nowMs > dueAt + backlogThresholdMs
}

internal const val STATE_NEW = 0
internal const val STATE_LEARNING = 1
internal const val STATE_RELEARNING = 3
internal const val COMPARATOR_MS_IN_DAY = 86_400_000L
private const val STATE_REVIEW = 2

internal const val MAX_SAMPLES = 20
internal const val UPCOMING_DAYS = 6
