package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * One field that differed between the legacy and FSRS-6 engines.
 *
 * - `index` is the position at which the difference was found.
 * - `field` names the piece of state that differed.
 * - `legacy` / `fsrs6` are string renderings of the two values.
 */
@Serializable
data class EngineDivergence(
    val index: Int,
    val field: String,
    val legacy: String,
    val fsrs6: String,
)
