/*
 * Review ratings with integer codes, where Manual is 0; fromValue returns null for any other code.
 */
package tallelor.primitives

enum class Rating(val value: Int) {
    Manual(0),
    Again(1),
    Hard(2),
    Good(3),
    Easy(4);

    companion object {
        fun fromValue(value: Int): Rating? = entries.firstOrNull { it.value == value }
    }
}
