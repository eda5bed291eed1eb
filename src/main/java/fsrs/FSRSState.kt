/*
 * Immutable stability and difficulty pair with value-based equality and copying.
 */
package fsrs

data class FSRSState(
    val stability: Double,
    val difficulty: Double
)
