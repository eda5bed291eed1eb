/*
 * A Quran position identified by a number, whose `type` defaults to Hizb and whose serial name is
 * "Hizb".
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Hizb")
@Serializable
data class Hizb(
    override val id: Int,
    override val type: IdType = IdType.Hizb
) : QuranId
