/*
 * Supplies a fixed log line saying that getting sessions failed.
 */
package ai.zenvovo.shared.session

object SessionManagerGetSessionsErrorLog : () -> String {
    override fun invoke() = "\ud83d\udd04\u203c\ufe0f Error getting sessions"
}
