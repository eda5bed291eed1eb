/*
 * Exception carrying all issues, with their messages joined by newlines.
 */
package tallelor.schema

class SRSSchemaError(
    val issues: List<Issue>
) : Exception(
    issues.joinToString(separator = "\n") { it.message }
) {
    val name: String = "SRSSchemaError"
}
