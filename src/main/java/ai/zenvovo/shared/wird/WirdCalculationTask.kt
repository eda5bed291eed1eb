/*
 * Identifies a wird iteration by both ids; data-class equality compares both together.
 */
package ai.zenvovo.shared.wird

data class WirdCalculationTask(val wirdId: String, val iterationId: String)
