/*
 * Lists the three schedule status strings and defines a schema that accepts only those exact
 * strings.
 */
@file:JvmName("StatusKt")

package tallelor.primitives

import tallelor.schema.SRSSchema
import tallelor.schema.defineSchema
import tallelor.schema.issues
import tallelor.schema.value

val scheduleStatuses: List<String> = listOf("new", "learning", "review")
/**
 * Matching is exact and case-sensitive, so "New" or a non-String input reports an issue.
 */
val scheduleStatusSchema: SRSSchema<String> = defineSchema<String> { input ->
    if (input is String && input in scheduleStatuses) value(input) else issues("Expected schedule status")
}
