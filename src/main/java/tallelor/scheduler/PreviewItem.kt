/*
 * Pairs one grade with a card map and a revlog map.
 */
package tallelor.scheduler

import tallelor.primitives.Rating

data class PreviewItem(
    val grade: Rating,
    val card: Map<String, Any?>,
    val revlog: Map<String, Any?>,
)
