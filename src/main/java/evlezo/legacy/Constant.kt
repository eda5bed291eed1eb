/*
 * Gathers the legacy scheduler defaults in one place, taking the learning steps, FSRS6 default
 * weights and stability bounds from the newer modules so legacy code keeps its old names.
 */
package evlezo.legacy

import evlezo.kit.sMax
import evlezo.kit.sMin
import evlezo.middlewares.learningsteps.defaultLearningSteps
import evlezo.middlewares.learningsteps.defaultRelearningSteps
import evlezo.models.fsrs6.FSRS6ParameterBounds
import evlezo.models.fsrs6.FSRS6_DEFAULT_WEIGHTS
import evlezo.models.fsrs6.FSRS6_MODEL_BOUNDS

const val FSRSVersion = "v6.0.0"

val default_learning_steps: List<String> = defaultLearningSteps

val default_relearning_steps = defaultRelearningSteps

const val default_enable_fuzz = false

const val default_enable_short_term = true

const val FSRS5_DEFAULT_DECAY = 0.5

const val FSRS6_DEFAULT_DECAY = 0.1542

const val default_maximum_interval = 36500 // 100 years in days

// Target retention rate
const val default_request_retention = 0.9 // 90% retention

const val INIT_S_MAX = 100.0

const val W17_W18_Ceiling = 2.0

/**
 * Builds the FSRS6 parameter bounds from the given ceiling; short-term is on unless the caller
 * turns it off.
 */
fun CLAMP_PARAMETERS(w17W18Ceiling: Double, enableShortTerm: Boolean = true) =
    FSRS6ParameterBounds(w17W18Ceiling, enableShortTerm)

/**
 * The stability limits are read from the FSRS6 model bounds, not set here.
 */
val S_MIN: Double = FSRS6_MODEL_BOUNDS.sMin
val S_MAX: Double = FSRS6_MODEL_BOUNDS.sMax

val default_w = FSRS6_DEFAULT_WEIGHTS
