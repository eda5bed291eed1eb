/*
 * Normalizes chrono input by validating its time field as a number. Issues pass straight through,
 * and a valid number is wrapped as a normalized time.
 */
package tallelor.chrono.numeric

import tallelor.chrono.ChronoNormalizedTime
import tallelor.chrono.defineChronoTimeNormalizer
import tallelor.schema.SRSSchema
import tallelor.schema.SchemaResult
import tallelor.schema.numberSchema
import tallelor.schema.value

val numericTimeNormalizer: SRSSchema<ChronoNormalizedTime<Double>> = defineChronoTimeNormalizer<Double> { input ->
    val parsed = numberSchema.validate(input.time)
    when (parsed) {
        is SchemaResult.Issues -> parsed
        is SchemaResult.Value -> value(ChronoNormalizedTime(0.0, parsed.value))
    }
}
