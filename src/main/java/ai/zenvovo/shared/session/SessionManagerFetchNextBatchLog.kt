/*
 * Builds a log line naming the URL of the next session batch.
 */
package ai.zenvovo.shared.session

class SessionManagerFetchNextBatchLog(private val nextUrl: String) : () -> String {
    override fun invoke() = "\ud83d\udd04\u2b07\ufe0f\u23f3 Fetching next session batch: $nextUrl"
}
