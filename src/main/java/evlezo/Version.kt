package evlezo

/**
 * Version of FSRS this implementation is compatible with.
 */
const val FSRSVersion = "v6.0.0"
