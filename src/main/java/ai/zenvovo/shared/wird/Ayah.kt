/*
 * A serializable QuranId for an ayah under serial name "Ayah", with type defaulting to
 * IdType.Ayah.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Ayah")
data class Ayah(override val id: Int, override val type: IdType = IdType.Ayah): QuranId
