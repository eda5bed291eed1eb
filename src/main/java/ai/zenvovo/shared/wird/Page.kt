package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Mushaf Page. @param id is the page's number in the Mushaf */
@Serializable
@SerialName("Page")
data class Page(override val id: Int, override val type: IdType = IdType.Page) : QuranId
