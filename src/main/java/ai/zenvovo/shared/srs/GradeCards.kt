package ai.zenvovo.shared.srs

/**
 * Holds one scheduled card for every rating, none optional.
 */
internal data class GradeCards(
    val again: SrsRecordCard,
    val hard: SrsRecordCard,
    val good: SrsRecordCard,
    val easy: SrsRecordCard,
)
