/*
 * Identifies one whole surah as a serializable QuranId.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is pinned to "Surah" instead of the default fully qualified class name.
 */
@Serializable
@SerialName("Surah")
data class Surah(
    override val id: Int, // Specifies which surah from 1 to 114
    override val type: IdType = IdType.Surah,
) : QuranId
