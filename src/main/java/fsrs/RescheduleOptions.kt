package fsrs

import kotlinx.datetime.Instant

/**
 * Options for rescheduling
 */
data class RescheduleOptions<T>(
    /**
     * Record log handler
     */
    val recordLogHandler: ((item: RecordLogItem) -> T)? = null,
    
    /**
     * Review order comparator
     */
    val reviewsOrderBy: ((a: FSRSHistory, b: FSRSHistory) -> Int)? = null,
    
    /**
     * Whether to skip manual rating
     * @default true
     */
    val skipManual: Boolean = true,
    
    /**
     * Whether to update memory state
     * @default false
     */
    val update_memory_state: Boolean = false,
    
    /**
     * Current time
     */
    val now: Instant? = null,
    
    /**
     * First card
     */
    val first_card: Card? = null
)
