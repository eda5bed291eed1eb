package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.MistakeFromApi
import ai.zenvovo.shared.wird.Session
import kotlinx.serialization.Serializable

// Serializable wrapper holding sessions together with mistakes
@Serializable
data class SessionsAndMistakes(
    val sessions: List<Session>,
    val mistakes: List<MistakeFromApi>,
)
