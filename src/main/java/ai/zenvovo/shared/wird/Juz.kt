/*
 * Serializable Quran identifier for a juz, tagged "Juz", whose type defaults to IdType.Juz.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Juz")
data class Juz(override val id: Int, override val type: IdType = IdType.Juz) : QuranId
