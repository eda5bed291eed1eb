/*
 * Builds the validators a scheduler uses for config, card init input, card, revlog and schedule
 * status payloads by combining the model's schemas, the chrono's optional schemas and each
 * middleware's optional schemas. Each validator runs its sub-schemas in a fixed order, returns the
 * first issues result unchanged, and otherwise merges the parsed results into one
 * insertion-ordered map. The schedule status validator is built first and is reused by both card
 * and revlog validation. Config and card results also carry the model's own parsed object under a
 * symbol key.
 */
@file:JvmName("SchedulerSchemaKt")

package tallelor.scheduler

import tallelor.chrono.Chrono
import tallelor.middleware.Middleware
import tallelor.model.Model
import tallelor.primitives.getGradeSchema
import tallelor.primitives.getScheduleStatuses
import tallelor.primitives.getStateSchema
import tallelor.schema.AttachedFields
import tallelor.schema.HasFields
import tallelor.schema.MemoryState
import tallelor.schema.SRSSchema
import tallelor.schema.SchemaResult
import tallelor.schema.assignEnumerableDataFields
import tallelor.schema.defineSchema
import tallelor.schema.fieldsOf
import tallelor.schema.issues
import tallelor.schema.rememberAttachedValue
import tallelor.schema.Symbol
import tallelor.schema.validateSync
import tallelor.schema.value

/**
 * Symbol key for parsed model config in attached fields validation.
 */
val parsedModelConfigSymbol = Symbol("parsedModelConfig")

/**
 * Symbol key for parsed card memory state in attached fields validation.
 */
val parsedCardMemoryStateSymbol = Symbol("parsedCardMemoryState")

/**
 * Builds schema validators for config, card input, card, and revlog payloads.
 */
fun <C, S : MemoryState, Time> createSchedulerSchema(
    model: Model<C, S>,
    chrono: Chrono<Time>,
    middlewares: List<Middleware>,
): SchedulerSchema {
    // These schemas are read once, when the validators are built, and the lambdas below capture
    // them.
    val modelConfig = model.schema.config
    val chronoSchema = chrono.schema
    val chronoConfig = chronoSchema.config
    val chronoCard = chronoSchema.card
    val chronoRevlog = chronoSchema.revlog

    // Middleware schemas are grouped by payload kind in middleware list order, and each validator
    // later runs them in that order.
    val configSchemas = mutableListOf<SRSSchema<*>>()
    val cardInitInputSchemas = mutableListOf<SRSSchema<Map<String, Any?>>>()
    val cardSchemas = mutableListOf<SRSSchema<*>>()
    val revlogSchemas = mutableListOf<SRSSchema<*>>()

    for (middleware in middlewares) {
        // A middleware without a schema contributes nothing, and each of its four schema slots is
        // optional on its own.
        val s = middleware.schema ?: continue
        s.config?.let { configSchemas.add(it) }
        s.cardInitInput?.let { cardInitInputSchemas.add(it) }
        s.card?.let { cardSchemas.add(it) }
        s.revlog?.let { revlogSchemas.add(it) }
    }

    // A status passes if it is one of the built-in statuses or appears in any middleware's
    // scheduleStatus list; non-strings are rejected before either lookup.
    val scheduleStatusSchema: SRSSchema<String> = defineSchema { input ->
        if (input !is String) return@defineSchema issues("Expected scheduleStatus string")

        val known = getScheduleStatuses().contains(input) ||
            middlewares.any { it.scheduleStatus?.contains(input) == true }
        if (!known) return@defineSchema issues("Expected known scheduleStatus")

        value(input)
    }

    val configSchema: SRSSchema<AttachedFields> = defineSchema { input ->
        if (fieldsOf(input) == null) {
            return@defineSchema issues("Expected scheduler config object")
        }

        // The model config must parse first. Its issues end validation, so chrono and middleware
        // config schemas are never run on input the model rejects.
        val parsedModel = when (val r = validateSync(modelConfig, input)) {
            is SchemaResult.Issues -> return@defineSchema r
            is SchemaResult.Value -> r
        }
        // The merged map starts with the model's parsed fields. Chrono and middleware fields are
        // then added after them.
        val data = linkedMapOf<String, Any?>()
        assignEnumerableDataFields(data, parsedModel.value)

        if (chronoConfig != null) {
            val parsedChrono = when (val r = validateSync(chronoConfig, input)) {
                is SchemaResult.Issues -> return@defineSchema r
                is SchemaResult.Value -> r
            }
            assignEnumerableDataFields(data, parsedChrono.value)
        }

        // Each middleware config schema validates the original input, not the partly merged data.
        for (schema in configSchemas) {
            val parsed = when (val r = validateSync(schema, input)) {
                is SchemaResult.Issues -> return@defineSchema r
                is SchemaResult.Value -> r
            }
            assignEnumerableDataFields(data, parsed.value)
        }

        // The merged map is the returned value, while the typed model config travels with it under
        // parsedModelConfigSymbol.
        value(rememberAttachedValue(data, parsedModelConfigSymbol, parsedModel.value))
    }

    val cardInitInputSchema: SRSSchema<CardInitInput> = defineSchema { input ->
        val fields = fieldsOf(input) ?: return@defineSchema issues(
            "Expected card init input object",
        )

        // The `now` entry is held aside and passed straight to CardInitInput, so middleware
        // schemas never see it.
        val explicitNow = fields["now"]
        val mergedInput = linkedMapOf<String, Any?>()
        for ((key, item) in fields) {
            if (key == "now") continue
            mergedInput[key] = item
        }

        // The first parsed map is used as-is; a copy is only made once a second one must be merged in.
        var first: Map<String, Any?>? = null
        var merged: LinkedHashMap<String, Any?>? = null
        // Every middleware schema validates the same input without `now`, and the first schema
        // that returns issues ends validation.
        for (schema in cardInitInputSchemas) {
            val parsed = when (val r = validateSync(schema, mergedInput)) {
                is SchemaResult.Issues -> return@defineSchema r
                is SchemaResult.Value -> r
            }
            val parsedMap = parsed.value as Map<String, Any?>
            if (first == null) {
                first = parsedMap
                continue
            }
            var target = merged
            if (target == null) {
                // Copying the first map here keeps the map that the first schema returned
                // unmodified when later results are merged in.
                target = LinkedHashMap(first)
                merged = target
            }
            assignEnumerableDataFields(target, parsedMap)
        }

        // With no middleware schemas the values are an empty map. With one schema they are its map
        // as returned. With two schemas returning {a=1} and {b=2} they are {a=1, b=2}.
        val values = merged ?: first ?: emptyMap()
        value(CardInitInput(values, explicitNow))
    }

    // Card and revlog checks live in separate functions that receive the shared status schema
    // built above.
    val cardSchema: SRSSchema<AttachedFields> = defineSchema { input ->
        validateCard(model, chronoCard, cardSchemas, scheduleStatusSchema, input)
    }

    val revlogSchema: SRSSchema<Map<String, Any?>> = defineSchema { input ->
        validateRevlog(model, chronoRevlog, revlogSchemas, scheduleStatusSchema, input)
    }

    return SchedulerSchema(
        config = configSchema,
        cardInitInput = cardInitInputSchema,
        card = cardSchema,
        revlog = revlogSchema,
        scheduleStatus = scheduleStatusSchema,
    )
}

/**
 * Parses shared core fields (`state`, `scheduleStatus` and, when requested, `rating`).
 * Returns only core entries.
 */
private fun parseCoreFields(
    scheduleStatusSchema: SRSSchema<String>,
    input: Map<String, Any?>,
    includeRating: Boolean,
): SchemaResult<Map<String, Any?>> {
    // The status is checked before the state, so a payload that is wrong in both reports only the
    // status issues.
    val status = when (val r = validateSync(scheduleStatusSchema, input["scheduleStatus"])) {
        is SchemaResult.Issues -> return r
        is SchemaResult.Value -> r
    }
    val state = when (val r = validateSync(getStateSchema(), input["state"])) {
        is SchemaResult.Issues -> return r
        is SchemaResult.Value -> r
    }

    // Card validation takes this branch, and its result has only state and scheduleStatus.
    if (!includeRating) {
        return value(
            linkedMapOf(
                "state" to state.value,
                "scheduleStatus" to status.value,
            ),
        )
    }

    // The rating is checked last, after status and state have both passed.
    val rating = when (val r = validateSync(getGradeSchema(), input["rating"])) {
        is SchemaResult.Issues -> return r
        is SchemaResult.Value -> r
    }

    return value(
        linkedMapOf(
            "state" to state.value,
            "scheduleStatus" to status.value,
            "rating" to rating.value,
        ),
    )
}

/**
 * Validates card payload by enriching model fields with core/chrono/middleware fields.
 */
private fun validateCard(
    model: Model<*, *>,
    chronoCard: SRSSchema<*>?,
    cardSchemas: List<SRSSchema<*>>,
    scheduleStatusSchema: SRSSchema<String>,
    input: Any?,
): SchemaResult<AttachedFields> {
    // Input that fieldsOf cannot read as a field map is rejected before any schema runs.
    val fields = fieldsOf(input) ?: return issues("Expected card object")

    // The model's memory state schema parses the whole input. Its toFields output seeds data, so
    // model fields come first in the result's key order.
    val parsedMemoryState = when (val r = validateSync(model.schema.memoryState, input)) {
        is SchemaResult.Issues -> return r
        is SchemaResult.Value -> r
    }
    val data = LinkedHashMap<String, Any?>((parsedMemoryState.value as HasFields).toFields())

    if (chronoCard != null) {
        val parsedChrono = when (val r = validateSync(chronoCard, input)) {
            is SchemaResult.Issues -> return r
            is SchemaResult.Value -> r
        }
        assignEnumerableDataFields(data, parsedChrono.value)
    }

    // Core fields are read from the extracted field map, not the raw input, and the rating is not
    // required for a card.
    val core = when (val r = parseCoreFields(scheduleStatusSchema, fields, includeRating = false)) {
        is SchemaResult.Issues -> return r
        is SchemaResult.Value -> r
    }
    // These direct assignments come after the chrono merge, so the validated state and status
    // replace any same-named entries from memory state or chrono fields.
    data["state"] = core.value["state"]
    data["scheduleStatus"] = core.value["scheduleStatus"]

    // Middleware card schemas run last, each on the original input, and their parsed fields are
    // merged in after the core fields.
    for (schema in cardSchemas) {
        val parsed = when (val r = validateSync(schema, input)) {
            is SchemaResult.Issues -> return r
            is SchemaResult.Value -> r
        }
        assignEnumerableDataFields(data, parsed.value)
    }

    // The parsed memory state object is attached under parsedCardMemoryStateSymbol, next to its
    // flattened fields in the map.
    return value(rememberAttachedValue(data, parsedCardMemoryStateSymbol, parsedMemoryState.value))
}

/**
 * Validates revlog payload with shared core fields and middleware extensions.
 */
private fun validateRevlog(
    model: Model<*, *>,
    chronoRevlog: SRSSchema<*>?,
    revlogSchemas: List<SRSSchema<*>>,
    scheduleStatusSchema: SRSSchema<String>,
    input: Any?,
): SchemaResult<Map<String, Any?>> {
    val fields = fieldsOf(input) ?: return issues("Expected revlog object")

    // A revlog must satisfy the same model memory state schema as a card, and its flattened fields
    // seed the result.
    val parsedState = when (val r = validateSync(model.schema.memoryState, input)) {
        is SchemaResult.Issues -> return r
        is SchemaResult.Value -> r
    }
    val data = LinkedHashMap<String, Any?>((parsedState.value as HasFields).toFields())

    if (chronoRevlog != null) {
        val parsedChrono = when (val r = validateSync(chronoRevlog, input)) {
            is SchemaResult.Issues -> return r
            is SchemaResult.Value -> r
        }
        assignEnumerableDataFields(data, parsedChrono.value)
    }

    // A revlog, unlike a card, must also carry a valid rating.
    val core = when (val r = parseCoreFields(scheduleStatusSchema, fields, includeRating = true)) {
        is SchemaResult.Issues -> return r
        is SchemaResult.Value -> r
    }
    // The three validated core values overwrite any same-named keys set from memory state or
    // chrono fields.
    data["scheduleStatus"] = core.value["scheduleStatus"]
    data["rating"] = core.value["rating"]
    data["state"] = core.value["state"]

    // Middleware revlog schemas validate the original input and merge their fields in after the
    // core fields.
    for (schema in revlogSchemas) {
        val parsed = when (val r = validateSync(schema, input)) {
            is SchemaResult.Issues -> return r
            is SchemaResult.Value -> r
        }
        assignEnumerableDataFields(data, parsed.value)
    }

    // The revlog result is the plain merged map, with no attached parsed memory state.
    return value(data)
}
