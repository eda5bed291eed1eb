/*
 * Pairs the card a review produces with that review's log.
 */
package fsrslegacy

data class RecordLogItem(
    val card: Card,
    val log: ReviewLog,
)
