package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * Snapshot of a card's scheduling state, held as plain scalars.
 *
 * @property state          Card state as a number.
 * @property learningSteps  Number of learning steps of the card.
 * @property stability      FSRS stability (days).
 * @property difficulty     FSRS difficulty.
 * @property scheduledDays  Days until the next scheduled review.
 * @property due            Next-review instant in epoch milliseconds.
 */
@Serializable
data class EngineCardSnapshot(
    val state: Int,
    val learningSteps: Int,
    val stability: Double,
    val difficulty: Double,
    val scheduledDays: Double,
    val due: Long,
)
