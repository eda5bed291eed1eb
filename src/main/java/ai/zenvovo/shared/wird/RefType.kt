/*
 * Serializable enum of two reference kinds, encoded by constant name.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class RefType {
    QuranRange,
    QuranRefCollection,
}
