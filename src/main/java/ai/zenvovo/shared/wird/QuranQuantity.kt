/*
 * Models a Quran reading quantity as one of four cases: a portion with a unit, a number of
 * minutes, any amount, or all of it. Each case carries a type tag matching its case.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoding and decoding go through QuranQuantitySerializer instead of the default sealed-class
 * handling.
 */
@Serializable(with = QuranQuantitySerializer::class)
sealed class QuranQuantity {
    @Serializable
    @SerialName("Portion")
    data class Portion(
        val amount: Int,
        val unit: IdType,
        @Required val type: QtyType = QtyType.Portion
    ) : QuranQuantity()

    @Serializable
    @SerialName("Minutes")
    data class Minutes(
        val amount: Int,
        @Required val type: QtyType = QtyType.Minutes
    ) : QuranQuantity()

    @Serializable
    @SerialName("AnyAmount")
    data class AnyAmount(
        @Required val type: QtyType = QtyType.AnyAmount
    ) : QuranQuantity()

    @Serializable
    @SerialName("AllOf")
    data class AllOf(
        @Required val type: QtyType = QtyType.AllOf
    ) : QuranQuantity()
}
