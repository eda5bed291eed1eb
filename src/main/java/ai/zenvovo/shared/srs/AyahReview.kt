/*
 * Serializable record of one ayah review; its four counts stay mutable after creation.
 */
package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

@Serializable
data class AyahReview(
    val timestamp: Long,
    var mistakes: Int,
    var mistakeWords: Int,
    var peeks: Int,
    var peekedWords: Int,
)
