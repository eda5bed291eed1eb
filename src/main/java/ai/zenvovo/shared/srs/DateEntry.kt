package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * Default null makes forgotten optional, so encoded entries without it still decode.
 */
@Serializable
data class DateEntry(
    val byAyah: Map<Int, List<AyahReview>>, val byPage: Map<Int, List<PageReview>>, var forgotten: Forgotten? = null
)
