/*
 * Encodes a day by its `value` and decodes by finding that value, so an unknown integer makes
 * `first` throw.
 */
package ai.zenvovo.shared.wird

object DayOfWeekSerializer :
    EnumAsIntSerializer<DayOfWeek>("DayOfWeek", { it.value }, { value -> DayOfWeek.values().first { it.value == value } })
