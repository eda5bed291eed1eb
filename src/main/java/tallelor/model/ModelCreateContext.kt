/*
 * Carries raw model config and creation flags, all on by default except bypass.
 */
package tallelor.model

class ModelCreateContext(
    val config: Any?,
    val migrate: Boolean = true,
    val clip: Boolean = true,
    val check: Boolean = true,
    val bypass: Boolean = false,
)
