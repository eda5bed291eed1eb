/*
 * Card and revlog maps, each starting empty, that review handlers can write to.
 */
package tallelor.middleware

class ReviewResultDraft(
    val card: MutableMap<String, Any?> = mutableMapOf(),
    val revlog: MutableMap<String, Any?> = mutableMapOf(),
)
