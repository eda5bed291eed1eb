/*
 * Passes the single table name "session" to the emit callback on each call.
 */
package ai.zenvovo.shared.data

public object ApplySessionSyncingCorrectionEmitter : (((String) -> Unit) -> Unit) {
  override fun invoke(emit: (String) -> Unit) {
      emit("session")
  }
}
