package ai.zenvovo.shared.data

/**
 * Signals a change to the session table so its observers reload.
 */
public object InsertOrReplaceEmitter : (((String) -> Unit) -> Unit) {
  override fun invoke(emit: (String) -> Unit) {
      emit("session")
  }
}
