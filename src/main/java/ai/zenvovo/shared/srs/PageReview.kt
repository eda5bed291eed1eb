package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

@Serializable
data class PageReview(
    var timestamp: Long,            // time of the review
    var mistakes: Int,              // number of mistakes
    var mistakeWords: Int,          // words with mistakes
    var peeks: Int,                 // how many times the user peeked at words
    var peekedWords: Int,           // words peeked at
    var mpp: Double,                // mistakes per page
    val fractionOfPage: Double,     // fraction of the page reviewed
    val ayahIds: List<Int>,         // ayah ids reviewed
)
