/*
 * Sums two doubles as a top-level function, which Java callers reach as the static
 * SharedCalculatorKt.addNumbers, the class name this annotation sets.
 */
@file:JvmName("SharedCalculatorKt")

package ai.zenvovo.shared.nitro

fun addNumbers(a: Double, b: Double): Double = a + b
