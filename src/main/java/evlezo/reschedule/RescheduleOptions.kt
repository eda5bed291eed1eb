/*
 * Holds rescheduling options; the single flag, sortHistory, defaults to true.
 */
package evlezo.reschedule

data class RescheduleOptions(
    val sortHistory: Boolean = true,
)
