/*
 * Builds a log line giving the since-time as an instant; a null sinceMs prints as "null".
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.asInstant

class SessionManagerFetchSessionsLog(private val sinceMs: Long?) : () -> String {
    override fun invoke() = "\ud83d\udd04\u2b07\ufe0f\u23f3 Fetching sessions since ${sinceMs?.asInstant()}"
}
