/*
 * Card states with integer codes from 0 to 3; fromValue returns null for any other code.
 */
package tallelor.primitives

enum class State(val value: Int) {
    New(0),
    Learning(1),
    Review(2),
    Relearning(3);

    companion object {
        fun fromValue(value: Int): State? = entries.firstOrNull { it.value == value }
    }
}
