package fsrs

/**
 * The review grade: the same enum as tallelor's (Manual 0 .. Easy 4).
 */
typealias Rating = tallelor.primitives.Rating
