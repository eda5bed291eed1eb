package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * An interface gets no generated serializer, so QuranIdSerializer decides how implementations are
 * written.
 */
@Serializable(with = QuranIdSerializer::class)
interface QuranId : QuranIdOrRange {
    val id: Int
    val type: IdType
}
