/*
 * Validates raw input for fuzzing through one config schema and three schemas that reduce
 * card-init, card and revlog input to small maps keyed by cardId, with reps for cards. Each schema
 * stops at the first failing check and returns a single issue message. The config schema checks
 * enableFuzz and maximumInterval itself, then passes the same input to fractionalDaysConfigSchema.
 * The Map getters cast without checks, so a missing key or a value of another type throws.
 */
package evlezo.middlewares.fuzzing

import tallelor.schema.SRSSchema
import tallelor.schema.SchemaResult
import tallelor.schema.asNumber
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.fractionalDaysConfigSchema
import tallelor.schema.isSafeInteger
import tallelor.schema.issues
import tallelor.schema.value

import evlezo.jsNumberToString

val fuzzingConfigSchema: SRSSchema<FuzzingConfig> = defineSchema { input ->
    val fields = fieldsOf(input) ?: return@defineSchema issues("Expected fuzzing config object")
    val enableFuzz = fields["enableFuzz"] as? Boolean
        ?: return@defineSchema issues("Expected enableFuzz boolean")
    val maximumInterval = positiveSafeInteger(fields["maximumInterval"])
        ?: return@defineSchema issues("Expected positive integer maximumInterval")

    // Timing is checked only after both earlier fields pass, and its issues are returned
    // unchanged.
    when (val timing = fractionalDaysConfigSchema.validate(input)) {
        is SchemaResult.Issues -> timing
        is SchemaResult.Value -> value(
            FuzzingConfig(
                enableFuzz = enableFuzz,
                maximumInterval = maximumInterval,
                fractionalDays = timing.value.fractionalDays
            )
        )
    }
}

val fuzzingCardInitInputSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
    val fields = fieldsOf(input)
        ?: return@defineSchema issues("Expected fuzzing card init input object")

    // A missing or explicitly null cardId is not an error and gives an empty map.
    if (fields["cardId"] == null) {
        return@defineSchema value(emptyMap())
    }

    // A present cardId that is an empty string or not numeric fails here.
    val cardId = parseCardId(fields["cardId"])
        ?: return@defineSchema issues("Expected new card cardId")

    value(linkedMapOf("cardId" to cardId))
}

val fuzzingCardFieldsSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
    val fields = fieldsOf(input) ?: return@defineSchema issues("Expected card cardId")
    val cardId = parseCardId(fields["cardId"])
        ?: return@defineSchema issues("Expected card cardId")
    val reps = asNumber(fields["reps"])
    // Zero passes, but a negative value, or one isSafeInteger rejects, fails.
    if (reps == null || !isSafeInteger(reps) || reps < 0) {
        return@defineSchema issues("Expected non-negative integer reps")
    }
    value(linkedMapOf("cardId" to cardId, "reps" to reps))
}

val fuzzingRevlogFieldsSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
    val fields = fieldsOf(input) ?: return@defineSchema issues("Expected revlog cardId")
    val cardId = parseCardId(fields["cardId"])
        ?: return@defineSchema issues("Expected revlog cardId")
    value(linkedMapOf("cardId" to cardId))
}

val Map<String, Any?>.enableFuzz: Boolean
    get() = this["enableFuzz"] as Boolean

val Map<String, Any?>.maximumInterval: Double
    get() = this["maximumInterval"] as Double

val Map<String, Any?>.fractionalDays: Boolean
    get() = this["fractionalDays"] as Boolean

val Map<String, Any?>.cardId: Any
    get() = this["cardId"] as Any

/**
 * A Double id goes through jsNumberToString, and a String id is returned as is.
 */
fun cardIdToString(cardId: Any): String =
    if (cardId is Double) jsNumberToString(cardId) else cardId.toString()

/**
 * A non-empty string is returned unchanged; anything else, including an empty string, goes to
 * asNumber with the flag true, and its result is returned, which may be null.
 */
fun parseCardId(value: Any?): Any? {
    (value as? String)?.let { if (it.isNotEmpty()) return it }
    return asNumber(value, true)
}

/**
 * Zero is rejected, as is any number isSafeInteger refuses.
 */
fun positiveSafeInteger(value: Any?): Double? {
    val number = asNumber(value) ?: return null
    return number.takeIf { isSafeInteger(it) && it > 0 }
}
