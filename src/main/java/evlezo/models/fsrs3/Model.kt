/*
 * Registers the fsrs-3 model, turning a config into a model core backed by FSRS3Algorithm. Unless
 * the config is bypassed, the weights pass through optional migration, clipping and checking, in
 * that order, and are then parsed into a config. The core sends step, interval and
 * forgetting-curve calls to the algorithm. Its forward method replays a review history, feeding
 * each step's output into the next step.
 */
package evlezo.models.fsrs3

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

val FSRS3Model: Model<FSRS3Config, FSRSState> = defineModel(
    "fsrs-3",
    ModelSchema(fsrs3ConfigSchema, FSRSMemoryStateSchema),
    ModelDefaultValue { linkedMapOf("stability" to 0.0, "difficulty" to 0.0) },
) { ctx ->
    // A bypassed config is used as is, without migration, clipping or checks.
    if (ctx.bypass) return@defineModel createFSRS3Model(ctx.config as FSRS3Config)
    val `w` = fieldsOf(ctx.config)?.get("weights")
    var `input_weights` = weightsInput(`w`)
    if (ctx.migrate) input_weights = migrateFSRS3Parameters(input_weights)
    // Clipping is skipped when the weights are absent or the raw value holds non-numbers.
    if (ctx.clip && input_weights != null && !weightsHaveNonNumbers(`w`)) {

        input_weights = clipFSRS3Parameters(input_weights)

    }
    // Checking runs after clipping, so the clipped weights are the ones checked.
    if (ctx.check && input_weights != null) checkFSRS3Parameters(input_weights)
    // Null weights are passed to the schema unchanged.
    createFSRS3Model(fsrs3ConfigSchema.parse(mapOf("weights" to input_weights)))
}

/**
 * Builds a core over the fixed FSRS-3 bounds; the config, the bounds and one algorithm instance
 * are shared by all methods of the returned object.
 */
private fun createFSRS3Model(`fsrs3Config`: FSRS3Config): ModelCore<FSRS3Config, FSRSState> {
    val `bounds` = FSRS3_MODEL_BOUNDS
    val `algo` = FSRS3Algorithm(`fsrs3Config`.weights, bounds)
    return object : ModelCore<FSRS3Config, FSRSState> {
        override val config: FSRS3Config = fsrs3Config
        override val bounds: Map<String, Double> = bounds
        override val algorithm: FSRS3Algorithm = algo

        // Passes retrievability through, so a supplied value overrides the forgetting curve.
        override fun step(input: ModelStepInput<FSRSState>): FSRSState {
            return algo.next_state(
                input.memoryState,
                input.elapsedDays,
                input.rating,
                input.retrievability
            )

        }

        override fun nextInterval(memoryState: FSRSState, desiredRetention: Double): Double {
            return algo.next_interval(memoryState.stability, desiredRetention)

        }

        override fun forgettingCurve(memoryState: FSRSState, elapsedDays: Double): Double {
            return algo.forgetting_curve(elapsedDays, memoryState.stability)

        }

        // Returns one state per review, in history order, and an empty history gives an empty
        // list.
        override fun forward(input: ModelForwardInput<FSRSState>): List<FSRSState> {
            val `t_reviews` = ArrayList<FSRSState>()
            var `curr_memory_state` = input.initialState
            for (review in input.history) {

                // Each step takes the previous output as its memory state, and no retrievability
                // argument is given here.
                curr_memory_state = step(ModelStepInput(curr_memory_state, review.rating, review.deltaT))
                t_reviews.add(curr_memory_state)

            }
            return t_reviews

        }
    }
}
