package evlezo

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.pow

// Base of the limbs used for exact decimal expansion.
private const val LIMB = 1_000_000_000L

// ---------------------------------------------------------------------------------------
// Math + meta helpers.
// ---------------------------------------------------------------------------------------

/**
 * Clamp a value between a minimum and maximum bound.
 */
public fun clamp(value: Double, min: Double, max: Double): Double =
  kotlin.math.min(kotlin.math.max(value, min), max)

/**
 * Build a read-only [List] copy from a vararg.
 */
public fun <T> frozenList(vararg items: T): List<T> = buildList(items.size) { addAll(items) }

/** Read-only copy of a [List]. */
public fun <T> List<T>.frozen(): List<T> = buildList(size) { addAll(this@frozen) }

// ---------------------------------------------------------------------------------------
// ECMAScript-compatible numeric formatting helpers.
// ---------------------------------------------------------------------------------------

/**
 * Rounds halves toward positive infinity, matching ECMAScript's Math.round; negative inputs
 * that round to zero give -0.0.
 */
public fun jsRound(x: Double): Double {
  var fl = floor(x)
  // Compares the fractional part to one half, so 2.5 gives 3 and -2.5 gives -2.
  if (x - fl >= 0.5) fl += 1.0
  // Keeps the sign of small negatives: -0.4 gives -0.0.
  return if (fl == 0.0 && x < 0.0) -0.0 else fl
}

/**
 * Round `num` to `decimals` places using [jsRound] on the scaled value.
 */
public fun roundTo(num: Double, decimals: Int): Double {
  // Scaling is done in floating point: 1.005 * 100 is 100.49999999999999, so roundTo(1.005, 2)
  // gives 1.0.
  val factor = 10.0.pow(decimals.toDouble())
  return jsRound(num * factor) / factor
}

/** Treat null, NaN, and 0 as zero. */
public fun orZero(value: Double?): Double =
  if (value == null || value == 0.0 || value.isNaN()) 0.0 else value

/**
 * ECMAScript `Number.prototype.toString()` emulation.
 *
 * Uses the shortest round-trip digits and JS's thresholds for switching between positional
 * and exponential notation. Both 0.0 and -0.0 give "0".
 */
public fun jsNumberToString(value: Double): String {
  if (value.isNaN()) return "NaN"
  if (value.isInfinite()) return if (value > 0) "Infinity" else "-Infinity"
  if (value == 0.0) return "0" // handles both 0.0 and -0.0

  // d are the shortest digits; pointPos is the position of the decimal point within them.
  val (d, pointPos) = shortestDigits(abs(value))
  val len = d.length
  // A pointPos of 22 means at least 1e21, which switches to exponential form.
  val body = if (len <= pointPos && pointPos < 22) {
    // digits + trailing zeros
    d + "0".repeat(pointPos - len)
  } else if (1 <= pointPos && pointPos < 22) {
    d.substring(0, pointPos) + "." + d.substring(pointPos)
  } else if (-5 <= pointPos && pointPos < 1) {
    // 0.<zeros>digits
    "0." + "0".repeat(-pointPos) + d
  } else {
    // Exponential: first digit + "." + remaining digits + "e" + sign + |exp|
    val head = if (len == 1) d else "${d[0]}.${d.substring(1)}"
    // The exponent is one less than pointPos because one digit moves before the point.
    val e = pointPos - 1
    val expSign = if (e >= 0) "+" else "-"
    head + "e" + expSign + abs(e).toString()
  }
  return if (value < 0.0) "-$body" else body
}

// ---------------------------------------------------------------------------------------
// ECMAScript fixed-point rendering.
// ---------------------------------------------------------------------------------------

/**
 * ECMAScript `Number.prototype.toFixed(digits)` emulation.
 *
 * Values with magnitude of at least 1e21 are delegated to [jsNumberToString]. Otherwise the
 * exact decimal expansion of the double is cut after `digits` fractional digits and rounded
 * up when the first dropped digit is 5 or more.
 */
public fun jsToFixed(value: Double, digits: Int): String {
  if (digits < 0 || digits >= 101) {
    throw IllegalArgumentException("toFixed() digits argument must be between 0 and 100")
  }
  if (value.isNaN()) return "NaN"
  if (abs(value) >= 1.0e21) return jsNumberToString(value)
  if (value == 0.0) {
    return if (digits == 0) "0" else "0." + "0".repeat(digits)
  }
  val isNegative = value < 0
  val absValue = kotlin.math.abs(value)
  // The mathematical value is digits0 * 10^(-scale).
  val (digits0, scale) = exactDecimal(absValue)

  val mantissa = if (scale <= digits) {
    digits0 + "0".repeat(digits - scale)
  } else {
    // Example: 1.2345 is "12345" with scale 4; digits 2 keeps "123" and drops '4'.
    val cutoffLen = digits0.length - (scale - digits)
    val kept = if (cutoffLen > 0) digits0.substring(0, cutoffLen) else "0"
    // A negative cutoff means even the first dropped place lies before the first digit, so the
    // result rounds to zero.
    val firstDropped = if (cutoffLen >= 0) digits0[cutoffLen] else '0'
    // Rounding up can carry into a new digit: "99" becomes "100".
    if (firstDropped >= '5') incrementDecimal(kept) else kept
  }

  // Zero-pad to at least (digits + 1) chars so the "above-digits" group is non-empty.
  val padded = mantissa.padStart(digits + 1, '0')
  // Example: mantissa "5" with digits 2 pads to "005", giving "0.05".
  val intPart = padded.dropLast(digits)
  val fracPart = if (digits == 0) "" else padded.takeLast(digits)
  val result = if (digits == 0) intPart else "$intPart.$fracPart"
  // The sign is kept even when the digits round to zero, giving "-0.00".
  return if (isNegative) "-$result" else result
}

// ---- formatting helpers (private) ---------------------------------------------------

/**
 * Shortest round-trip digits of a positive finite double.
 *
 * Returns `(digits, pointPos)` where the value is `0.digits × 10^pointPos`; trailing zeros are
 * stripped from `digits`. When both the truncated and the incremented candidates round-trip,
 * the closer one is taken, ties going to the even last digit.
 */
private fun shortestDigits(value: Double): Pair<String, Int> {
  val (digitsStr, scale) = exactDecimal(value)
  val pointPos = digitsStr.length - scale
  val totalLen = digitsStr.length

  // Shorter candidates are tried first, so the first length that round-trips wins.
  for (precision in 1 until totalLen) {
    val kept = digitsStr.substring(0, precision)
    val incremented = incrementDecimal(kept)
    val incrementedExp = if (incremented.length > precision) pointPos + 1 else pointPos
    // Each candidate is parsed back to check that it yields exactly the same double.
    val downEq = "0.${kept}E$pointPos".toDouble() == value
    var upEq = "0.${incremented}E$incrementedExp".toDouble() == value
    // Compare the dropped tail against exactly one half: >0 above, 0 a tie, <0 below.
    val afterData = digitsStr.substring(precision)
    val tieCmp = if (afterData[0] == '5') {
      if (afterData.drop(1).any { it != '0' }) 1 else 0
    } else {
      afterData[0].compareTo('5')
    }
    if (downEq && upEq) {
      // When both round-trip, the nearer one wins, with halves going to an even kept digit.
      upEq = tieCmp > 0 || (tieCmp == 0 && (kept.last() - '0') % 2 == 1)
    }
    if (upEq) return incremented.trimEnd('0') to incrementedExp
    if (downEq) return kept.trimEnd('0') to pointPos
  }
  // No shorter form round-trips, so the full exact expansion is used.
  return digitsStr.trimEnd('0') to pointPos
}

/**
 * Exact decimal expansion of a finite positive Double.
 *
 * Returns `(digitString, scale)` such that the value equals `digitString × 10^-scale`;
 * `digitString` has no leading zeros. The expansion is computed in base-10^9 limbs.
 */
private fun exactDecimal(absValue: Double): Pair<String, Int> {
  // Multiplies the little-endian limb number in [limbs] by [factor], [count] times.
  fun times(limbs: MutableList<Long>, factor: Long, count: Int) {
    for (n in 0 until count) {
      val size = limbs.size
      var carry = 0L
      for (j in 0 until size) {
        // A limb is below 10^9 and factors are at most 5^13, so the product stays within Long.
        val product = limbs[j] * factor + carry
        limbs[j] = product % LIMB
        carry = product / LIMB
      }
      while (carry > 0L) {
        limbs.add(carry % LIMB)
        carry /= LIMB
      }
    }
  }

  fun pow(base: Long, exponent: Int): Long {
    var result = 1L
    repeat(exponent) { result *= base }
    return result
  }

  val bits = absValue.toRawBits()
  val rawExp = ((bits ushr 52) and 0x7FFL).toInt()
  var mantissa = bits and 0xFFFFFFFFFFFFFL
  if (rawExp != 0) {
    // Normal: add the implicit leading bit.
    mantissa = mantissa or 0x10000000000000L
  }
  // value = mantissa × 2^binExp
  val binExp = max(rawExp, 1) - 1075

  // The mantissa is below 2^53, so two base-10^9 limbs hold it.
  val limbs = mutableListOf(mantissa % LIMB, mantissa / LIMB)
  //   binExp >= 0 → integer: mantissa × 2^binExp
  //   binExp < 0  → decimal: mantissa × 5^(-binExp) × 10^binExp
  val (base, count) = if (binExp >= 0) 2L to binExp else 5L to -binExp
  // Largest powers whose product with a limb still fits in a Long.
  val chunk = if (base == 2L) 29 else 13
  times(limbs, pow(base, chunk), count / chunk)
  times(limbs, pow(base, count % chunk), 1)
  val digitsStr = limbs.asReversed()
    .joinToString("") { it.toString().padStart(9, '0') }
    .trimStart('0')
  // Trailing zeros remain: 0.5 gives "5" followed by 52 zeros, with scale 53.
  return digitsStr to max(-binExp, 0)
}

/** Increment a decimal digit string by one ("99" → "100"). */
private fun incrementDecimal(digits: String): String {
  val arr = digits.toCharArray()
  var i = arr.size - 1
  while (i >= 0) {
    val c = arr[i] - '0'
    if (c < 9) {
      arr[i] = ('0' + c + 1)
      return String(arr)
    }
    arr[i] = '0'
    i -= 1
  }
  return "1" + String(arr)
}
