package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * Engine-disagreement report.
 *
 * @property comparedAt   Epoch-ms wall clock at capture time.
 * @property summary      [EngineDiffSummary] roll-up.
 * @property pages        Per-page [EnginePageDiff] entries.
 */
@Serializable
data class EngineDiffReport(
    val comparedAt: Long,
    val summary: EngineDiffSummary,
    val pages: List<EnginePageDiff>,
)
