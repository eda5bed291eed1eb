/*
 * Accepts desiredRetention either as one number applied to every grade or as a map with an entry
 * per grade. Each value is checked by the shared desiredRetentionSchema. Every failure gives the
 * same issue message, and the resulting map holds the grades in grades order.
 */
package evlezo.middlewares.desiredretention

import tallelor.primitives.Rating
import tallelor.primitives.grades
import tallelor.schema.SRSSchema
import tallelor.schema.SafeParseResult
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.desiredRetentionSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.value

val desiredRetentionConfigSchema: SRSSchema<DesiredRetentionConfig> = defineSchema { raw ->
    val value = fieldsOf(raw) ?: return@defineSchema issues("Expected desiredRetention in (0, 1)")
    val desiredRetentionValue = value["desiredRetention"]
    val map = linkedMapOf<Rating, Double>()

    // A scalar is tried first; for example, 0.9 becomes 0.9 for every grade.
    val scalar = asNumber(desiredRetentionValue)
    if (scalar != null) {
        when (val r = desiredRetentionSchema.safeParse(scalar)) {
            is SafeParseResult.Success -> grades.forEach { map[it] = r.data }
            else -> return@defineSchema issues("Expected desiredRetention in (0, 1)")
        }
    } else {
        val retention = desiredRetentionValue
        if (retention !is Map<*, *>) {
            return@defineSchema issues("Expected desiredRetention in (0, 1)")
        }
        grades.forEach { grade ->
            // Entries may be keyed by the Rating itself or by its numeric value
            val r = desiredRetentionSchema.safeParse(
                if (retention.containsKey(grade)) retention[grade] else retention[grade.value],
            )
            if (r is SafeParseResult.Success) {
                map[grade] = r.data
            } else {
                // One failing grade rejects the whole map; keys that match no grade are ignored.
                return@defineSchema issues("Expected desiredRetention in (0, 1)")
            }
        }
    }

    value(DesiredRetentionConfig(map))
}

/**
 * Only the Map type is checked at runtime, so wrong key or value types show up later, when entries
 * are read.
 */
@Suppress("UNCHECKED_CAST")
val Map<String, Any?>.desiredRetention: Map<Rating, Double>
    get() = this["desiredRetention"] as Map<Rating, Double>
