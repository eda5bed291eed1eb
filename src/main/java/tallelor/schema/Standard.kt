package tallelor.schema

/** Wraps a value as a successful [SchemaResult]. */
fun <T> value(value: T): SchemaResult<T> = SchemaResult.Value(value)

/** Builds a failure [SchemaResult] from a single message or a list of issues. */
fun issues(message: String): SchemaResult<Nothing> =
  SchemaResult.Issues(listOf(Issue(message)))

/**
 * An empty list still yields a failure result, and hasIssues is true for it.
 */
fun issues(issues: List<Issue>): SchemaResult<Nothing> =
  SchemaResult.Issues(issues)

/**
 * Wraps a plain `validate` function into an [SRSSchema]; `parse` and `safeParse` use the
 * interface defaults.
 */
fun <T> defineSchema(validate: (input: Any?) -> SchemaResult<T>): SRSSchema<T> =
  object : SRSSchema<T> {
    // Explicit invoke calls the lambda parameter, which shares its name with this method.
    override fun validate(input: Any?): SchemaResult<T> = validate.invoke(input)
  }

/** Runs [schema] against [input] through [SRSSchema.parse]. */
fun <T> parse(schema: SRSSchema<T>, input: Any?): T =
  schema.parse(input)

/**
 * Synchronous validation entry point. Identical to `schema.validate(input)`; returns a
 * [SchemaResult] without throwing.
 */
fun <T> validateSync(schema: SRSSchema<T>, input: Any?): SchemaResult<T> =
  schema.validate(input)
