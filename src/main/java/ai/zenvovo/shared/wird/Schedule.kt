/*
 * Defines a closed set of schedule variants; each is a serializable data class whose type field
 * names its own ScheduleType, and the sealed base is encoded through ScheduleSerializer.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = ScheduleSerializer::class)
sealed class Schedule {
    @Serializable
    @SerialName("DaysOfWeek")
    data class DaysOfWeek(val days: List<DayOfWeek>, @Required val type: ScheduleType = ScheduleType.DaysOfWeek) : Schedule()

    @Serializable
    @SerialName("AnyTime")
    data class AnyTime(@Required val type: ScheduleType = ScheduleType.AnyTime) : Schedule()

    @Serializable
    @SerialName("ByDate")
    data class ByDate(
        val date: String,
        @Required val type: ScheduleType = ScheduleType.ByDate
    ) : Schedule()

    @Serializable
    @SerialName("Days")
    data class Days(val amount: Int, @Required val type: ScheduleType = ScheduleType.Days) : Schedule()

    @Serializable
    @SerialName("Weeks")
    data class Weeks(val amount: Int, @Required val type: ScheduleType = ScheduleType.Weeks) : Schedule()

    @Serializable
    @SerialName("Months")
    data class Months(val amount: Int, @Required val type: ScheduleType = ScheduleType.Months) : Schedule()
}
