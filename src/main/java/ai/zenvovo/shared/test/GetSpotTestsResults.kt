/*
 * Serializable wrapper holding the list of spot tests within one page.
 */
package ai.zenvovo.shared.test

import ai.zenvovo.shared.wird.SpotTest
import kotlinx.serialization.Serializable

@Serializable
data class GetSpotTestsResults(
        val spotTests: List<SpotTest>
)
