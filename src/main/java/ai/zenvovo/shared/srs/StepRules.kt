/*
 * Bundles an SrsEngine with one boolean setting, both exposed as read-only properties.
 */
package ai.zenvovo.shared.srs

class StepRules(
    val engine: SrsEngine,
    val easyTakesGoodStep: Boolean,
)
