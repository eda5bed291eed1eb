/*
 * Holds a serializable result of sessions and mistakes, with nullable next and previous strings.
 */
package ai.zenvovo.shared.session

import kotlinx.serialization.Serializable

@Serializable
data class GetSessions(
    val next: String?,
    val previous: String?,
    val results: SessionsAndMistakes,
)
