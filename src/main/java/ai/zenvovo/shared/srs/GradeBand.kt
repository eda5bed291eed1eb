/*
 * Pairs a maximum mistake count with the card kept for that grade.
 */
package ai.zenvovo.shared.srs

data class GradeBand(
    val maxMistakes: Int,
    val card: SrsRecordCard,
)
