/*
 * Validates a config object whose only read field, fractionalDays, must be a Boolean. A missing or
 * null entry defaults to false.
 */
package tallelor.schema

val fractionalDaysConfigSchema: SRSSchema<FractionalDaysConfig> = defineSchema { input ->
    val fields = fieldsOf(input)

    if (fields == null) {
        return@defineSchema issues("Expected fractional days config")
    }

    val fractionalDays = fields["fractionalDays"] ?: false

    if (fractionalDays !is Boolean) {
        return@defineSchema issues("Expected fractionalDays to be a boolean")
    }

    value(FractionalDaysConfig(fractionalDays))
}
