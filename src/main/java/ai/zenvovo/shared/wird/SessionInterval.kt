package ai.zenvovo.shared.wird

import kotlinx.datetime.Instant

/**
 * A planned session's time slot: the [start] and [end] given by [calculateSessionDateRange].
 */
data class SessionInterval(val start: Instant, val end: Instant)
