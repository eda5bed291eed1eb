/*
 * Context handed to default-value builders in two variants, NewCard and Forget. Each carries a
 * config map and an input map.
 */
package tallelor.middleware

/**
 * Sealed, so a when over NewCard and Forget needs no else branch.
 */
sealed class MiddlewareDefaultValueContext {
    class NewCard(override val config: Map<String, Any>, override val input: Map<String, Any>) : MiddlewareDefaultValueContext()

    class Forget(override val config: Map<String, Any>, override val input: Map<String, Any>) : MiddlewareDefaultValueContext()

    abstract val config: Map<String, Any>
    abstract val input: Map<String, Any>
}
