/*
 * Reports the "session" table as changed after a range update.
 */
package ai.zenvovo.shared.data

object UpdateSessionRangeByIdNotify : ((String) -> Unit) -> Unit {
    override fun invoke(emit: (String) -> Unit) = emit("session")
}
