/*
 * Review grades whose value indexes the weights in FSRS.
 */
package fsrslegacy

enum class Rating(val value: Int) {
    Manual(0),
    Again(1),
    Hard(2),
    Good(3),
    Easy(4),
}
