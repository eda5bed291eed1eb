/*
 * Serializable page position: its juz, rub, and first and last SurahAyah.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class PageInfo(
    val juz: Int,
    val rub: Int,
    val start: SurahAyah,
    val end: SurahAyah,
)
