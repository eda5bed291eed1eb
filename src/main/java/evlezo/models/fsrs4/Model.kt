/*
 * Registers the FSRS-4 model. When bypass is set, the factory uses the typed config as is.
 * Otherwise it rebuilds the config from raw fields, optionally migrating, clipping and checking
 * the weights before fsrs4ConfigSchema parses them. Either way, createFSRS4Model binds the config
 * to an FSRS4Algorithm using FSRS4_MODEL_BOUNDS and maps its methods onto ModelCore. The default
 * state of zero stability and difficulty is what next_state treats as a new card.
 */
package evlezo.models.fsrs4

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

val FSRS4Model: Model<FSRS4Config, FSRSState> = defineModel(
    name = "fsrs-4",
    schema = ModelSchema(fsrs4ConfigSchema, FSRSMemoryStateSchema),
    defaultValue = ModelDefaultValue { linkedMapOf("stability" to 0.0, "difficulty" to 0.0) },
) { context ->
    if (context.bypass) {
        // Bypass casts the config directly, so a value that is not an FSRS4Config throws
        // ClassCastException.
        createFSRS4Model(context.config as FSRS4Config)
    } else {
        val rawWeights = fieldsOf(context.config)?.get("weights")
        var weights = weightsInput(rawWeights)
        // The order matters. Migration fills in defaults first, clipping runs only when
        // weightsHaveNonNumbers finds none in the raw input, and the check then sees the clipped
        // values.
        if (context.migrate) weights = migrateFSRS4Parameters(weights)
        if (context.clip && weights != null && !weightsHaveNonNumbers(rawWeights)) {
            weights = clipFSRS4Parameters(weights)
        }
        if (context.check && weights != null) checkFSRS4Parameters(weights)
        // A fresh map is built so that the schema parses the adjusted weights rather than the raw
        // config.
        createFSRS4Model(fsrs4ConfigSchema.parse(mapOf("weights" to weights)))
    }
}

private fun createFSRS4Model(modelConfig: FSRS4Config): ModelCore<FSRS4Config, FSRSState> {
    val modelBounds = FSRS4_MODEL_BOUNDS
    val modelAlgorithm = FSRS4Algorithm(modelConfig.weights, FSRS4_MODEL_BOUNDS)
    return object : ModelCore<FSRS4Config, FSRSState> {
        override val config: FSRS4Config = modelConfig
        override val bounds: Map<String, Double> = modelBounds
        override val algorithm: FSRS4Algorithm = modelAlgorithm

        override fun step(input: ModelStepInput<FSRSState>): FSRSState = modelAlgorithm.next_state(
            input.memoryState,
            input.elapsedDays,
            input.rating,
            input.retrievability,
        )

        override fun nextInterval(memoryState: FSRSState, desiredRetention: Double): Double =
            modelAlgorithm.next_interval(memoryState.stability, desiredRetention)

        override fun forgettingCurve(memoryState: FSRSState, elapsedDays: Double): Double =
            modelAlgorithm.forgetting_curve(elapsedDays, memoryState.stability)

        override fun forward(input: ModelForwardInput<FSRSState>): List<FSRSState> {
            val result = mutableListOf<FSRSState>()
            var current = input.initialState
            // Folds over the history, with each review stepping from the previous result. The
            // output holds one state per review and leaves out the initial state.
            input.history.forEach { review ->
                current = step(ModelStepInput(current, review.rating, review.deltaT))
                result += current
            }
            return result
        }
    }
}
