/*
 * Holds a surah, ayah and word number together as one serializable value.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class Position(
    val surahNumber: Int,
    val ayahNumber: Int,
    val wordNumber: Int,
)
