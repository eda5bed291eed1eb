/*
 * Input for a next-interval step: a card map, a rating and an optional desired retention.
 */
package tallelor.middleware

import tallelor.primitives.Rating

open class NextIntervalInput(
    val card: Map<String, Any>,
    val grade: Rating,
    val desiredRetention: Double? = null,
)
