/*
 * Registers the FSRS-7 model: a schema pairing its config with its memory state, a default state
 * where stability, stabilityFast and difficulty are all 0, and a factory that builds the model
 * core. Unless bypass is set, the factory reads the config's "weights" field, optionally migrates,
 * clips and checks those weights in that order, then parses them through fsrs7ConfigSchema. The
 * returned core hands stepping, intervals, the forgetting curve and history replay to one
 * FSRS7Algorithm built from the weights and FSRS7_MODEL_BOUNDS.
 */
package evlezo.models.fsrs7

import tallelor.model.Model
import tallelor.model.ModelCore
import tallelor.model.ModelDefaultValue
import tallelor.model.ModelForwardInput
import tallelor.model.ModelSchema
import tallelor.model.ModelStepInput
import tallelor.model.defineModel
import tallelor.schema.fieldsOf

import evlezo.FSRSValidationError
import evlezo.kit.weightsInput

val FSRS7Model: Model<FSRS7Config, FSRS7State> = defineModel(
  "fsrs-7",
  schema = ModelSchema<FSRS7Config, FSRS7State>(fsrs7ConfigSchema, FSRS7MemoryStateSchema),
  defaultValue = ModelDefaultValue {
    linkedMapOf(
      "stability" to 0.0,
      "stabilityFast" to 0.0,
      "difficulty" to 0.0
    )
  }
) { args ->
  if (args.bypass) {
    // Bypass skips reading, migrating, clipping, checking and parsing the weights, so the config
    // must already be an FSRS7Config for this cast to succeed.
    return@defineModel createFSRS7Model(args.config as FSRS7Config)
  }

  val parameters = fieldsOf(args.config)?.get("weights")
  // A missing weights field is allowed through as null; only a present value that is not a list is
  // rejected here.
  if (parameters != null && parameters !is List<*>) throw FSRSValidationError("Invalid parameters: expected a list of 34 numbers.")

  val rawWeights = weightsInput(parameters)
  val finalWeights = if (args.migrate) migrateFSRS7Parameters(rawWeights) else rawWeights
  // Clipping runs before checking, so with both flags set the check sees the clipped weights, not
  // the raw ones.
  val clippedWeights = if (args.clip && finalWeights != null) clipFSRS7Parameters(finalWeights) else finalWeights
  if (args.check && clippedWeights != null) {
    checkFSRS7Parameters(clippedWeights)
  }

  val config = fsrs7ConfigSchema.parse(mapOf("weights" to clippedWeights))
  createFSRS7Model(config)
}

private fun createFSRS7Model(modelConfig: FSRS7Config): ModelCore<FSRS7Config, FSRS7State> {
  val bounds = FSRS7_MODEL_BOUNDS
  // This single algorithm instance serves every method of the returned core.
  val algorithm = FSRS7Algorithm(modelConfig.weights, bounds)

  return object : ModelCore<FSRS7Config, FSRS7State> {
    override val config = modelConfig
    override val bounds = bounds
    override val algorithm = algorithm

    override fun step(input: ModelStepInput<FSRS7State>): FSRS7State {
      return algorithm.next_state(
        input.memoryState,
        input.elapsedDays,
        input.rating,
        input.retrievability
      )
    }

    override fun nextInterval(memoryState: FSRS7State, desiredRetention: Double): Double {
      return algorithm.next_interval(memoryState, desiredRetention)
    }

    override fun forgettingCurve(memoryState: FSRS7State, elapsedDays: Double): Double {
      val curve = algorithm.curve(elapsedDays, memoryState)
      return curve.retrievability
    }

    // Each event's new state feeds the next event; the list holds one state per event and excludes
    // initialState, so an empty history gives an empty list.
    override fun forward(input: ModelForwardInput<FSRS7State>): List<FSRS7State> {
      val states = mutableListOf<FSRS7State>()
      var memoryState = input.initialState

      input.history.forEach { event ->
        memoryState = algorithm.next_state(memoryState, event.deltaT, event.rating)
        states += memoryState
      }

      return states
    }
  }
}
