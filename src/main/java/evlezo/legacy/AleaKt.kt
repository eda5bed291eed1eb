/*
 * Emulates JavaScript-style unsigned and signed 32-bit conversion on doubles. Mash and the alea
 * factory build on these conversions.
 */
package evlezo.legacy

import kotlin.math.sign
import kotlin.math.truncate

private fun toUint32(x: Double): Double {
    if (x.isNaN() || x.isInfinite()) return 0.0
    val y = truncate(x) % 4294967296.0
    if (y == 0.0) return y
    // A negative remainder is shifted up by the modulus, so -1.5 truncates to -1 and becomes
    // 4294967295. NaN and infinities give 0.
    return if (sign(y) == sign(4294967296.0)) y else y + 4294967296.0
}

internal fun toInt32(x: Double): Int {
    val u = toUint32(x)
    // Values at or above the signed limit wrap down, so 4294967295 becomes -1.
    val value = if (u >= 2147483648.0) u - 4294967296.0 else u
    return value.toInt()
}

// Mash string hash used to seed the Alea generator; returns values in [0, 1).
internal fun Mash(): (String) -> Double {
    val mask = 4022871197.0
    // n is captured by the returned lambda and persists across calls, so hashing the same string
    // twice gives different results.
    var n = mask
    return { data ->
        for (ch in data) {
            n += ch.code.toDouble()
            var h = 0.02519603282416938 * n
            n = toUint32(h)
            h = (h - n) * n
            n = toUint32(h)
            h -= n
            n += h * 4294967296.0
        }
        toUint32(n) * 2.3283064365386963e-10
    }
}

fun alea(seed: String? = null): AleaPRNG = AleaPRNG(Alea(seed))
