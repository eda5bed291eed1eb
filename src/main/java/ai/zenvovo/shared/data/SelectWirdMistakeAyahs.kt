/*
 * Pairs a session id with one ayah number, and identical pairs compare equal as data class values.
 */
package ai.zenvovo.shared.data

data class SelectWirdMistakeAyahs(
    val sessionId: String,
    val ayah: Int,
)
