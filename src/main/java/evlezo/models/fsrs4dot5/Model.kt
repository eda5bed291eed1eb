/*
 * Registers the FSRS-4.5 model, whose default memory state has zero stability and difficulty.
 * Compilation either wraps the given config directly when bypass is set, or rebuilds it from the
 * config's weights field by optionally migrating, clipping and checking it and then parsing it
 * through the schema. The resulting core hands stepping, intervals and the forgetting curve to one
 * FSRS4Dot5Algorithm built with the model bounds.
 */
package evlezo.models.fsrs4dot5

import tallelor.model.Model
import tallelor.model.ModelCore
import tallelor.model.ModelDefaultValue
import tallelor.model.ModelForwardInput
import tallelor.model.ModelSchema
import tallelor.model.ModelStepInput
import tallelor.model.defineModel
import tallelor.schema.fieldsOf
import evlezo.kit.FSRSMemoryStateSchema
import evlezo.kit.FSRSState
import evlezo.kit.weightsHaveNonNumbers
import evlezo.kit.weightsInput

val FSRS4Dot5Model: Model<FSRS4Dot5Config, FSRSState> = defineModel(
    name = "fsrs-4dot5",
    schema = ModelSchema(
        config = fsrs4Dot5ConfigSchema,
        memoryState = FSRSMemoryStateSchema,
    ),
    defaultMemoryState = ModelDefaultValue<FSRSState> {
        linkedMapOf(
            "stability" to 0.0,
            "difficulty" to 0.0,
        )
    },
    compile = { context ->
        if (context.bypass) {
            // Bypass skips migration, clipping, checking and parsing; the cast throws if the
            // config is not an FSRS4Dot5Config.
            createFSRS4Dot5Model(context.config as FSRS4Dot5Config)
        } else {
            val configFields = context.config.fieldsOf()
            var weights: List<Double>? = configFields?.get("weights").weightsInput()
            // Migration runs before clipping and checking, so both see its output.
            if (context.migrate) weights = migrateFSRS4Dot5Parameters(weights)
            // Clipping is skipped when no weights were read or when the raw field holds
            // non-numbers.
            if (context.clip && weights != null && !configFields?.get("weights").weightsHaveNonNumbers()) {
                weights = clipFSRS4Dot5Parameters(weights)
            }
            // A null weights list skips the check and reaches the schema parse as null.
            if (context.check && weights != null) checkFSRS4Dot5Parameters(weights)
            createFSRS4Dot5Model(
                fsrs4Dot5ConfigSchema.parse(
                    mapOf("weights" to weights),
                ),
            )
        }
    },
)

private fun createFSRS4Dot5Model(modelConfig: FSRS4Dot5Config): ModelCore<FSRS4Dot5Config, FSRSState> {
    val modelBounds = FSRS4Dot5_MODEL_BOUNDS
    val algo = FSRS4Dot5Algorithm(modelConfig.weights, FSRS4Dot5_MODEL_BOUNDS)

    return object : ModelCore<FSRS4Dot5Config, FSRSState> {
        override val config = modelConfig
        override val bounds = modelBounds
        override val algorithm = algo

        override fun step(input: ModelStepInput<FSRSState>): FSRSState =
            algo.next_state(input.memoryState, input.elapsedDays, input.rating, input.retrievability)

        override fun nextInterval(memoryState: FSRSState, desiredRetention: Double): Double =
            algo.next_interval(memoryState.stability, desiredRetention)

        override fun forgettingCurve(memoryState: FSRSState, elapsedDays: Double): Double =
            algo.forgetting_curve(elapsedDays, memoryState.stability)

        // Replays the history from initialState, feeding each returned state into the next step
        // with only the rating and deltaT given; the result holds one state per history item and
        // is empty for an empty history.
        override fun forward(input: ModelForwardInput<FSRSState>): List<FSRSState> {
            var current: FSRSState = input.initialState
            val states = ArrayList<FSRSState>()
            for (item in input.history) {
                current = step(ModelStepInput(current, item.rating, item.deltaT))
                states.add(current)
            }
            return states
        }
    }
}
