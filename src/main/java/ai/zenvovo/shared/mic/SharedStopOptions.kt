/*
 * Carries a single stop setting, a flag that defaults to true.
 */
package ai.zenvovo.shared.mic

data class SharedStopOptions(val shouldDeactivateSession: Boolean = true)
