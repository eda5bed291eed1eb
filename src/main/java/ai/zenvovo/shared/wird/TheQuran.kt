/*
 * Represents the whole Quran as a serializable QuranId.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is pinned to "TheQuran", independent of the package.
 */
@Serializable
@SerialName("TheQuran")
data class TheQuran(
    override val id: Int,
    override val type: IdType = IdType.TheQuran,
) : QuranId
