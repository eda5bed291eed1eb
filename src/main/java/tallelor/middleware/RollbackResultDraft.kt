/*
 * Card map, starting empty, that rollback handlers can write to.
 */
package tallelor.middleware

class RollbackResultDraft(
    val card: MutableMap<String, Any?> = mutableMapOf(),
)
