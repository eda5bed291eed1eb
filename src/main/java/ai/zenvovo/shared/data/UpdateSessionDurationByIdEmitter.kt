/*
 * Emits the single key "session" for the session-duration update.
 */
package ai.zenvovo.shared.data

internal object UpdateSessionDurationByIdEmitter : Function1<Function1<kotlin.String, Unit>, Unit> {
  public override fun invoke(emit: (kotlin.String) -> Unit) {
    emit("session")
  }
}
