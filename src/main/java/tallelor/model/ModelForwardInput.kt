/*
 * Holds the review history to replay, optionally starting from a given memory state.
 */
package tallelor.model

import tallelor.schema.MemoryState

data class ModelForwardInput<S : MemoryState>(
    val history: List<ModelReview>,
    val initialState: S? = null,
)
