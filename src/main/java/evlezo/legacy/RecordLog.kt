/*
 * Holds one record log item per gradable rating. get returns the item for a rating and rejects
 * Manual with FSRSValidationError. Iteration yields again, hard, good, easy in that order.
 */
package evlezo.legacy

import tallelor.primitives.Rating

import evlezo.FSRSValidationError

data class RecordLog(
    val again: RecordLogItem,
    val hard: RecordLogItem,
    val good: RecordLogItem,
    val easy: RecordLogItem,
) : Iterable<RecordLogItem> {

    @Throws(FSRSValidationError::class)
    fun get(grade: Rating): RecordLogItem =
        when (grade) {
            Rating.Again -> again
            Rating.Hard -> hard
            Rating.Good -> good
            Rating.Easy -> easy
            Rating.Manual -> throw FSRSValidationError("Cannot get a manual rating from a record log")
        }

    override fun iterator(): Iterator<RecordLogItem> =
        listOf(again, hard, good, easy).iterator()
}
