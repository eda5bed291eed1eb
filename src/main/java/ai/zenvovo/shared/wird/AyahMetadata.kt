/*
 * Serializable measures: letter count, length, and fraction of a page.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class AyahMetadata (
    val letterCount: Int,
    val length: Int,
    val fractionOfPage: Double
)
