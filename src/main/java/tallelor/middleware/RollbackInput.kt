/*
 * Rollback input, made of a card map and a revlog map.
 */
package tallelor.middleware

class RollbackInput(
    val card: Map<String, Any>,
    val revlog: Map<String, Any>,
)
