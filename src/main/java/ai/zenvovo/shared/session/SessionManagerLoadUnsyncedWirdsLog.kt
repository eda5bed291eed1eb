/*
 * Supplies a fixed log line announcing that unsynced wird is being loaded.
 */
package ai.zenvovo.shared.session

object SessionManagerLoadUnsyncedWirdsLog : () -> String {
    override fun invoke() = "\ud83d\udc40 Loading unsynced wird"
}
