/*
 * Pairs the card produced by one review step with that step's review log.
 */
package evlezo.legacy

data class RecordLogItem(
    val card: Card,
    val log: ReviewLog,
)
