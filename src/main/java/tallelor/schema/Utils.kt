package tallelor.schema

import kotlin.math.abs
import kotlin.math.floor

/**
 * Returns a plain map of a value's fields, or `null` if the value is neither a [Map] nor
 * [HasFields].
 */
public fun fieldsOf(value: Any?): Map<String, Any?>? = when (value) {
  is Map<*, *> -> value as Map<String, Any?>
  is HasFields -> value.toFields()
  else -> null
}

/** True when [fieldsOf] can produce fields for [value]. */
public fun isObject(value: Any?): Boolean = fieldsOf(value) != null

/**
 * Returns [value] as a [Double] if it is a Double, Int, Long, Float, Short or Byte, else null.
 * With [finite], NaN and infinities also give null.
 */
public fun asNumber(value: Any?, finite: Boolean = false): Double? {
  // Only these primitive types count; BigDecimal, BigInteger and numeric strings give null.
  val d = when (value) {
    is Double -> value
    is Int -> value.toDouble()
    is Long -> value.toDouble()
    is Float -> value.toDouble()
    is Short -> value.toDouble()
    is Byte -> value.toDouble()
    else -> return null
  }
  return if (finite && !d.isFinite()) null else d
}

/**
 * Port of `Number.isFinite` (TS strict): a JVM number that is not `Double.NaN` / `±Infinity`.
 */
public fun isFiniteNumber(value: Any?): Boolean = asNumber(value, finite = true) != null

/** Port of `Number.isSafeInteger` (TS): integer whose absolute value is ≤ 2^53 - 1. */
public fun isSafeInteger(value: Double): Boolean {
  val maxSafe = 9_007_199_254_740_991.0 // 2^53 - 1
  // Non-finite values fail first; 2^53 itself is rejected because it exceeds maxSafe.
  return value.isFinite() && value == floor(value) && abs(value) <= maxSafe
}

/** Throws [IllegalStateException] with an "AssertionError: " message when [condition] is false. */
public fun assert(condition: Boolean, msg: String = "no additional info") {
  if (!condition) throw IllegalStateException("AssertionError: $msg")
}

/**
 * Copies all fields from each non-null source in [sources] into [target] and returns [target].
 * Throws [IllegalArgumentException] if a source is not an object.
 */
public fun assignEnumerableDataFields(
  target: MutableMap<String, Any?>,
  vararg sources: Any?
): MutableMap<String, Any?> {
  for (source in sources) {
    // Null sources are skipped; any other non-record source throws.
    if (source == null) continue
    val fields = fieldsOf(source)
      ?: throw IllegalArgumentException(
        "assignEnumerableDataFields: source is not a record: $source",
      )
    // Later sources overwrite earlier keys; keys present only in target are kept.
    for ((k, v) in fields) target[k] = v
  }
  return target
}
