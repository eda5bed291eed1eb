/*
 * Carries revision results, a wird calculation and current session progress together as one value.
 */
package ai.zenvovo.shared.revision

import ai.zenvovo.shared.wird.ProgressInfo
import ai.zenvovo.shared.wird.WirdCalculationResult
import kotlinx.serialization.Serializable

/**
 * Serializing this requires all three property types to be serializable too.
 */
@Serializable
data class BalancedRevisionResult(val revisionResults: RevisionResults,
                                  val wirdCalculationResult: WirdCalculationResult,
                                  val currentSessionProgress: ProgressInfo)
