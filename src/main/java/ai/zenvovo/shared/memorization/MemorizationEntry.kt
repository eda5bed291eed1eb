/*
 * Serializable record of a memorized flag together with a Long timestamp.
 */
package ai.zenvovo.shared.memorization

import kotlinx.serialization.Serializable

@Serializable
data class MemorizationEntry(
    val isMemorized: Boolean,
    val timestamp: Long,
)
