/*
 * Lists the six schedule kinds, serialized by constant name.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class ScheduleType {
    AnyTime,
    Days,
    Weeks,
    Months,
    DaysOfWeek,
    ByDate
}
