/*
 * Builds a chrono whose times are plain doubles counting days; validation and normalization come
 * from numberSchema and numericTimeNormalizer.
 */
package tallelor.chrono.numeric

import tallelor.chrono.Chrono
import tallelor.chrono.ChronoCore
import tallelor.chrono.ChronoSchema
import tallelor.chrono.defineChrono
import tallelor.schema.numberSchema

val numericChrono: Chrono<Double> = defineChrono(
    schema = ChronoSchema(time = numberSchema),
    normalize = numericTimeNormalizer,
    create = {
        object : ChronoCore<Double> {
            /**
             * The clock is fixed at 0.0, so now() never changes between calls.
             */
            override fun now(): Double = 0.0
            override fun add(from: Double, days: Double): Double = from + days
            override fun difference(from: Double, to: Double): Double = to - from
        }
    },
)
