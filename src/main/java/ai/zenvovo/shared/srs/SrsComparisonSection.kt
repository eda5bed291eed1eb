package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

// Result of a parity comparison: whether it passed, how many mismatches were
// found, and sample mismatches.
@Serializable
data class SrsComparisonSection(
    val passed: Boolean,
    val mismatchCount: Int,
    val samples: List<SrsMismatchSample>,
)
