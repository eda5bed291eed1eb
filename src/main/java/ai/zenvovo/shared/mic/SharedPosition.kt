/*
 * Serializable surah and ayah numbers plus an optional, nullable word number marking one position.
 */
package ai.zenvovo.shared.mic

import kotlinx.serialization.Serializable

@Serializable
data class SharedPosition(
    val surahNumber: Int,
    val ayahNumber: Int,
    val wordNumber: Int?,
)
