/*
 * A kotlinx-serializable record pairing a date string with a QuranId, which QuranIdSerializer
 * encodes.
 */
package ai.zenvovo.shared.srs

import ai.zenvovo.shared.wird.QuranId
import ai.zenvovo.shared.wird.QuranIdSerializer
import kotlinx.serialization.Serializable

@Serializable
data class RememorizeLog(
    val date: String,
    @Serializable(with = QuranIdSerializer::class)
    val quranId: QuranId
)
