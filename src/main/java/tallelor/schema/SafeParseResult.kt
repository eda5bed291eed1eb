/*
 * Outcome of safeParse; Failure is typed Nothing so it fits any T.
 */
package tallelor.schema

sealed class SafeParseResult<out T> {
    data class Success<T>(val data: T) : SafeParseResult<T>()
    data class Failure(val issues: List<Issue>) : SafeParseResult<Nothing>()

    val success: Boolean
        get() = this is Success
}
