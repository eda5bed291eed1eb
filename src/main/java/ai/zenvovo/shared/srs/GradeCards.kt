/*
 * Holds one SrsRecordCard for each grade, and all four are required.
 */
package ai.zenvovo.shared.srs

data class GradeCards(
    val again: SrsRecordCard,
    val hard: SrsRecordCard,
    val good: SrsRecordCard,
    val easy: SrsRecordCard,
)
