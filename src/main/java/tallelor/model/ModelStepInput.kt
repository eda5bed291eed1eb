/*
 * Inputs for one step: prior state (nullable), rating, elapsed days, optional retrievability.
 */
package tallelor.model

import tallelor.primitives.Rating
import tallelor.schema.MemoryState

data class ModelStepInput<S : MemoryState>(
    val memoryState: S?,
    val rating: Rating,
    val elapsedDays: Double,
    val retrievability: Double? = null,
)
