/*
 * Page of spot tests with next and previous links, decoded via kotlinx.serialization.
 */
package ai.zenvovo.shared.test

import kotlinx.serialization.Serializable

@Serializable
data class GetSpotTests(
        val next: String?,
        val previous: String?,
        val results: GetSpotTestsResults
)
