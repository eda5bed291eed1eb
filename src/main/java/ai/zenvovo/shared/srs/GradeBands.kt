/*
 * Holds optional Easy, Good and Hard bands and a required Again card.
 */
package ai.zenvovo.shared.srs

data class GradeBands(
    val easy: GradeBand?,
    val good: GradeBand?,
    val hard: GradeBand?,
    val again: SrsRecordCard,
)
