/*
 * Helpers for a candidate review: retention per rating, a step function, a grade lookup that may
 * return null, and a replaceable nextInterval function.
 */
package tallelor.middleware

import tallelor.primitives.Rating
import tallelor.schema.MemoryState

class ReviewCandidateContext(
    val desiredRetention: Map<Rating, Double>,
    val step: (Rating) -> MemoryState,
    val findGrade: (MemoryState) -> Rating?,
    var nextInterval: (MemoryState?, Double?) -> Double,
) {
    /**
     * A fresh HashMap per candidate where handlers can stash extra data under any key.
     */
    val attachments: MutableMap<Any, Any> = HashMap()
}
