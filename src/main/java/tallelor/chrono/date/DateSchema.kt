/*
 * Validates raw card and revlog field maps and reads typed Instants back from validated maps. The
 * revlog schema requires reviewTime, reuses the card schema on the same input for dueAt and
 * lastReviewAt, then appends reviewTime. Both schemas rebuild the map with only their known keys,
 * so extra entries are dropped.
 */
package tallelor.chrono.date

import kotlinx.datetime.Instant

import tallelor.schema.SRSSchema
import tallelor.schema.SchemaResult
import tallelor.schema.dateSchema
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.value

/**
 * One day is 24 × 60 × 60 × 1000 ms.
 */
const val MS_PER_DAY: Long = 86_400_000L

val dateCardFieldsSchema: SRSSchema<Map<String, Any?>> = defineSchema<Map<String, Any?>> { value ->
    val fields = fieldsOf(value)
    // dueAt is mandatory. lastReviewAt may be absent or null, and an absent value is written as
    // null in the output map.
    if (fields == null || !fields.containsKey("dueAt")) {
        invalidDateFields()
    } else {
        val dueAt = fields["dueAt"]
        val lastReviewAt = fields["lastReviewAt"]
        if (!isValidDate(dueAt)) {
            invalidDateFields()
        } else if (lastReviewAt != null && !isValidDate(lastReviewAt)) {
            invalidDateFields()
        } else {
            value(
                mapOf(
                    "dueAt" to dueAt,
                    "lastReviewAt" to lastReviewAt
                )
            )
        }
    }
}

val dateRevlogFieldsSchema: SRSSchema<Map<String, Any?>> = defineSchema<Map<String, Any?>> { value ->
    val fields = fieldsOf(value)
    // reviewTime's key is checked before the card fields, so a missing reviewTime fails here even
    // if dueAt is valid.
    if (fields == null || !fields.containsKey("reviewTime")) {
        invalidDateFields()
    } else {
        when (val cardFields = dateCardFieldsSchema.validate(value)) {
            is SchemaResult.Issues -> cardFields
            is SchemaResult.Value -> {
                val reviewTime = fields["reviewTime"]
                if (!isValidDate(reviewTime)) {
                    invalidDateFields()
                } else {
                    value(
                        cardFields.value + ("reviewTime" to reviewTime)
                    )
                }
            }
        }
    }
}

/**
 * These casts assume a map that passed the schemas above. On other maps they can throw, and dueAt
 * throws when its value is null.
 */
val Map<String, Any?>.dueAt: Instant get() = this["dueAt"] as Instant
val Map<String, Any?>.lastReviewAt: Instant? get() = this["lastReviewAt"] as Instant?
val Map<String, Any?>.reviewTime: Instant get() = this["reviewTime"] as Instant

private fun isValidDate(value: Any?): Boolean = dateSchema.safeParse(value).success

private fun invalidDateFields() = issues("Expected valid Date fields")
