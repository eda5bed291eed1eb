package tallelor.schema

/**
 * Result of [SRSSchema.validate]: either the parsed [Value] or a list of [Issue]s.
 * [parse] is the throwing wrapper.
 */
sealed class SchemaResult<out T> {
  data class Value<T>(val value: T) : SchemaResult<T>()
  /**
   * Typed Nothing, so one Issues value fits any SchemaResult<T>.
   */
  data class Issues(val issues: List<Issue>) : SchemaResult<Nothing>()

  val hasIssues: Boolean get() = this is Issues
}
