/*
 * Card states, each with a numeric value from 0 to 3.
 */
package fsrslegacy

enum class State(val value: Int) {
    New(0),
    Learning(1),
    Review(2),
    Relearning(3),
}
