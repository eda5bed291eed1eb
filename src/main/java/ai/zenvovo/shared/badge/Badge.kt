/*
 * Serializable badge identified by a slug and carrying an integer level.
 */
package ai.zenvovo.shared.badge

import kotlinx.serialization.Serializable

@Serializable
data class Badge(
    val slug: String,
    val level: Int
)
