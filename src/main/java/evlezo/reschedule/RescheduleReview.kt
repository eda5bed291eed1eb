/*
 * Pairs a rating with a review time whose type is the parameter Time.
 */
package evlezo.reschedule

import tallelor.primitives.Rating

data class RescheduleReview<Time>(
    val rating: Rating,
    val reviewTime: Time,
)
