/*
 * Bundles rescheduling settings: a history comparator, manual-entry skipping, memory-state
 * updating, a current time and a starting card.
 */
package evlezo.legacy

import kotlinx.datetime.Instant

data class RescheduleOptions(
    val reviewsOrderBy: ((FSRSHistory, FSRSHistory) -> Int)? = null,
    val skipManual: Boolean = true,
    val update_memory_state: Boolean = false,
    val now: Instant? = null,
    val first_card: Card? = null,
)
