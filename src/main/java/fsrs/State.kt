package fsrs

/**
 * The card state: the same enum as tallelor's (New 0 .. Relearning 3).
 */
typealias State = tallelor.primitives.State
