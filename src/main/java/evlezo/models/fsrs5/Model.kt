/*
 * Builds the FSRS-5 model definition. A factory turns a context's config into a core whose
 * stepping, interval and forgetting-curve calls all go to a single FSRS5Algorithm. Unless the
 * context is bypassed, the raw weights go through migration, clipping and checking in that order,
 * each gated by its own flag, and the schema then parses the final config. The core's forward pass
 * replays a review history by feeding each step's output state into the next step.
 */
package evlezo.models.fsrs5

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

/**
 * Functional FSRS-5 model builder.
 */
val FSRS5Model: Model<FSRS5Config, FSRSState> = defineModel(
    id = "fsrs-5",
    schema = ModelSchema(config = fsrs5ConfigSchema, state = FSRSMemoryStateSchema),
    defaultState = ModelDefaultValue { linkedMapOf("stability" to 0.0, "difficulty" to 0.0) }
) { ctx ->
    if (ctx.bypass) return@defineModel createFSRS5Model(ctx.config as FSRS5Config)

    // A config with no readable fields becomes an empty map, so both weights and enableShortTerm
    // start out absent.
    val raw = fieldsOf(ctx.config) ?: emptyMap()
    var weights: List<Double>? = weightsInput(raw["weights"])
    // Migration runs first so that a 17-weight list is already expanded to 19 before clipping and
    // checking compare it against the bounds.
    if (ctx.migrate) {
        weights = migrateFSRS5Parameters(weights)
    }
    // Clipping is skipped when the raw weights contain any non-numeric entry.
    if (ctx.clip && weights != null && !weightsHaveNonNumbers(raw["weights"])) {
        weights = clipFSRS5Parameters(weights)
    }
    if (ctx.check && weights != null) {
        checkFSRS5Parameters(weights)
    }

    val config = fsrs5ConfigSchema.parse(
        mapOf("weights" to weights, "enableShortTerm" to raw["enableShortTerm"]),
    )
    createFSRS5Model(config)
}

/**
 * Passes the same FSRS5_MODEL_BOUNDS to the algorithm and exposes it as the core's bounds.
 */
private fun createFSRS5Model(fsrsConfig: FSRS5Config): ModelCore<FSRS5Config, FSRSState> {
    val algo = FSRS5Algorithm(
        parameters = fsrsConfig.weights,
        enableShortTerm = fsrsConfig.enableShortTerm,
        bounds = FSRS5_MODEL_BOUNDS,
    )

    return object : ModelCore<FSRS5Config, FSRSState> {
        override val config: FSRS5Config = fsrsConfig
        override val bounds: Map<String, Double> = FSRS5_MODEL_BOUNDS
        override val algorithm: FSRS5Algorithm = algo

        override fun step(input: ModelStepInput<FSRSState>): FSRSState {
            return algo.next_state(
                input.memoryState,
                input.elapsedDays,
                input.rating,
                input.retrievability,
            )
        }

        override fun nextInterval(memoryState: FSRSState, desiredRetention: Double): Double {
            return algo.next_interval(memoryState.stability, desiredRetention)
        }

        override fun forgettingCurve(memoryState: FSRSState, elapsedDays: Double): Double {
            // The algorithm takes elapsed days first and stability second, the reverse of this
            // method's parameters.
            return algo.forgetting_curve(elapsedDays, memoryState.stability)
        }

        // Returns one state per history entry, without the initial state, so an empty history
        // gives an empty list. Each review's deltaT is passed to step as its elapsed days.
        override fun forward(input: ModelForwardInput<FSRSState>): List<FSRSState> {
            val out = mutableListOf<FSRSState>()
            var state = input.initialState
            for (review in input.history) {
                state = step(
                    ModelStepInput<FSRSState>(
                        memoryState = state,
                        elapsedDays = review.deltaT,
                        rating = review.rating,
                    ),
                )
                out.add(state)
            }
            return out
        }
    }
}
