/*
 * Sums two doubles through an instance method, so callers must first create a SharedCalculator
 * object.
 */
package ai.zenvovo.shared.nitro

class SharedCalculator {
    fun add(a: Double, b: Double): Double = a + b
}
