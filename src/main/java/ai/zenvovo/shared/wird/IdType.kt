/*
 * The kinds of unit a Quran identifier can refer to, from a single Word up to TheQuran.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class IdType {
    Word,
    Ayah,
    Surah,
    Page,
    Rub,
    Hizb,
    Juz,
    TheQuran
}
