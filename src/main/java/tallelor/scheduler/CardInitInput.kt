/*
 * Holds a string-keyed input map together with an untyped now value.
 */
package tallelor.scheduler

data class CardInitInput(
    val input: Map<String, Any?>,
    val now: Any?,
)
