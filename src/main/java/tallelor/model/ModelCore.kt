/*
 * Runs a configured model: stepping memory state per rating, predicting recall, choosing intervals
 * and replaying histories.
 */
package tallelor.model

import tallelor.schema.MemoryState

interface ModelCore<C, S : MemoryState> {
    val config: C
    val algorithm: Any?
    val bounds: Map<String, Double>
    fun step(input: ModelStepInput<S>): S
    fun forgettingCurve(memoryState: S, elapsedDays: Double): Double
    fun nextInterval(memoryState: S, desiredRetention: Double): Double
    fun forward(input: ModelForwardInput<S>): List<S>
}
