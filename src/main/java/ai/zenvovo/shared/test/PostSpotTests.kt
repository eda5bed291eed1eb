/*
 * Request body that wraps spot tests for a single upload POST.
 */
package ai.zenvovo.shared.test

import ai.zenvovo.shared.wird.SpotTest
import kotlinx.serialization.Serializable

@Serializable
data class PostSpotTests(
    val spotTests: List<SpotTest>
)
