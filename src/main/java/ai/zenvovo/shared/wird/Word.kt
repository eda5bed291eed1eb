/*
 * Serializable QuranId that identifies a word by id, with type defaulting to IdType.Word.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Word")
@Serializable
data class Word(
    override val id: Int,
    override val type: IdType = IdType.Word
) : QuranId
