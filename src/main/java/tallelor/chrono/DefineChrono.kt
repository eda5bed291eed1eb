/*
 * Turns a validation function or schema, optional defaults and a core factory into a Chrono
 * object. defineChronoTimeNormalizer adapts a function over ChronoNormalizeInput into an
 * SRSSchema. The function-taking defineChrono overload runs its argument through that adapter,
 * then hands off to the schema-taking overload, which builds the object.
 */
package tallelor.chrono

import tallelor.schema.SRSSchema
import tallelor.schema.SchemaResult
import tallelor.schema.defineSchema

// Raw values that are not already a ChronoNormalizeInput are treated as the time itself.
fun <Time : Any> defineChronoTimeNormalizer(
    validate: (ChronoNormalizeInput) -> SchemaResult<ChronoNormalizedTime<Time>>
): SRSSchema<ChronoNormalizedTime<Time>> = defineSchema { value ->
    validate(value as? ChronoNormalizeInput ?: ChronoNormalizeInput(time = value))
}

fun <Time : Any> defineChrono(
    schema: ChronoSchema<Time>,
    normalize: SRSSchema<ChronoNormalizedTime<Time>>,
    defaultValue: ChronoDefaultValue<Time>? = null,
    create: (Map<String, Any?>) -> ChronoCore<Time>
): Chrono<Time> {
    return object : Chrono<Time> {
        override val schema: ChronoSchema<Time> = schema
        override val normalize: SRSSchema<ChronoNormalizedTime<Time>> = normalize
        /**
         * A null default becomes a ChronoDefaultValue built with no arguments.
         */
        override val defaultValue: ChronoDefaultValue<Time> = defaultValue ?: ChronoDefaultValue()

        /**
         * Local parameters resolve before members, so this calls the supplied create lambda
         * instead of recursing into itself.
         */
        override fun create(config: Map<String, Any?>): ChronoCore<Time> = create(config)
    }
}

fun <Time : Any> defineChrono(
    schema: ChronoSchema<Time>,
    normalize: (ChronoNormalizeInput) -> SchemaResult<ChronoNormalizedTime<Time>>,
    defaultValue: ChronoDefaultValue<Time>? = null,
    create: (Map<String, Any?>) -> ChronoCore<Time>
): Chrono<Time> = defineChrono(
    schema = schema,
    normalize = defineChronoTimeNormalizer(normalize),
    defaultValue = defaultValue,
    create = create
)
