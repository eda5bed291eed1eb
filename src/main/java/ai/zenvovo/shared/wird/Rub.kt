/*
 * Serializable QuranId holding an id, with type defaulting to IdType.Rub and serial name "Rub".
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Rub")
@Serializable
data class Rub(
    override val id: Int,
    override val type: IdType = IdType.Rub,
) : QuranId
