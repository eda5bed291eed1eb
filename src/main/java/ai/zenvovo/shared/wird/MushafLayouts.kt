/*
 * Lists the Mushaf layouts; kotlinx serialization writes each value by its constant name.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class MushafLayouts {
    QPC_V1,
    QPC_V2,
    QPC_V4,
    INDOPAK_15,
}
