/*
 * Sealed reference type whose JSON form comes from QuranRefSerializer.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable(with = QuranRefSerializer::class)
sealed interface QuranRef
