/*
 * Gives a session's duration in milliseconds as a Double, or 0.0 when it is unrecorded.
 */
package ai.zenvovo.shared.wird

internal object DurationMsToDouble : (WirdSession) -> Double {
  override operator fun invoke(session: WirdSession): Double {
    return session.durationMs?.toDouble() ?: 0.0
  }
}
