/*
 * Weekdays numbered from Sunday 0 to Saturday 6, plus EVERYDAY as 7, and serialized as these
 * integers.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable(with = DayOfWeekSerializer::class)
enum class DayOfWeek(val value: Int) {
    SUNDAY(0),
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    EVERYDAY(7)
}
