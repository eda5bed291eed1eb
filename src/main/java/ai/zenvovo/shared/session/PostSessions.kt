/*
 * Wraps a list of sessions in one serializable object under the field sessions.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.Session
import kotlinx.serialization.Serializable

@Serializable
data class PostSessions(
    val sessions: List<Session>,
)
