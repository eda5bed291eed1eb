/*
 * Holds one mistake as serializable data: its ayah, mistake type and affected positions.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import kotlinx.serialization.Serializable

/**
 * MistakeType and Position must also be serializable for this to compile.
 */
@Serializable
data class PendingMistake(
    val ayah: Int,
    val mistakeType: MistakeType,
    val positions: List<Position>,
)
