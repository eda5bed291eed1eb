/*
 * Pairs a rating with a review time of the chrono's time type.
 */
package tallelor.scheduler

import tallelor.primitives.Rating

data class ForwardItem<Time>(
    val rating: Rating,
    val reviewTime: Time,
)
