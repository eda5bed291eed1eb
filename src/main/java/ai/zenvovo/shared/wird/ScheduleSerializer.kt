/*
 * Decodes a Schedule by reading the JSON object's "type" string and handing the whole element to
 * the matching subtype serializer; accepted strings share the ScheduleType constant names.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ScheduleSerializer: JsonContentPolymorphicSerializer<Schedule>(Schedule::class) {
    /**
     * A missing "type" key gives null and throws in the else branch; a non-object element throws
     * earlier in jsonObject.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<Schedule> = when (element.jsonObject["type"]?.jsonPrimitive?.content) {
        "AnyTime" -> Schedule.AnyTime.serializer()
        "Days" -> Schedule.Days.serializer()
        "Weeks" -> Schedule.Weeks.serializer()
        "Months" -> Schedule.Months.serializer()
        "DaysOfWeek" -> Schedule.DaysOfWeek.serializer()
        "ByDate" -> Schedule.ByDate.serializer()
        else -> throw Exception("Unknown type: ${element.jsonObject["type"]?.jsonPrimitive?.content}")
    }
}
