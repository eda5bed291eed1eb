/*
 * Sealed marker for references that are one id or a range, with custom serialization.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable(with = QuranIdOrRangeSerializer::class)
sealed interface QuranIdOrRange : QuranRef
