/*
 * Serializable pair of optional mutable integer sets, both null by default.
 */
package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

@Serializable
data class Forgotten(
    val ayahs: MutableSet<Int>? = null,
    val pages: MutableSet<Int>? = null,
)
