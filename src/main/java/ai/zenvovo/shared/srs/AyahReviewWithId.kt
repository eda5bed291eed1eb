/*
 * Immutable review record that also carries its ayah id; unlike AyahReview, it is not
 * serializable.
 */
package ai.zenvovo.shared.srs

data class AyahReviewWithId (
    val ayahId: Int,
    val timestamp: Long,
    val mistakes: Int,
    val mistakeWords: Int,
    val peeks: Int,
    val peekedWords: Int,
)
