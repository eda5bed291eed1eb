/*
 * Hook that takes a property name and new value and returns the value to store.
 */
package evlezo.legacy

fun interface ParametersInterceptor {
    fun onSet(prop: String, value: Any?): Any?
}
