/*
 * Wraps a list of Wird values in one serializable object under the field wirds.
 */
package ai.zenvovo.shared.session

import ai.zenvovo.shared.wird.Wird
import kotlinx.serialization.Serializable

@Serializable
data class PostWirds(
    val wirds: List<Wird>
)
