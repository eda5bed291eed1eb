/*
 * Serializable mutable review lists keyed by ayah and by page, with forgotten left null by
 * default.
 */
package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

@Serializable
data class DateEntry(
    val byAyah: MutableMap<Int, MutableList<AyahReview>>, val byPage: MutableMap<Int, MutableList<PageReview>>, var forgotten: Forgotten? = null
)
