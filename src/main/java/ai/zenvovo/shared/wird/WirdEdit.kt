package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * Represents an edit to the user's wird.
 */
@Serializable
data class WirdEdit(
    val name: String,
    val action: Action,
    val quantity: QuranQuantity,
    val range: QuranRef,
    val schedule: Schedule,
    val settings: WirdSettings,
)
