/*
 * A serializable pair that locates one ayah by its surah number and its position within that
 * surah.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class SurahAyah(
    val surah: Int, // 1 - 114
    val ayah: Int, // 1 - Max in surah
)
