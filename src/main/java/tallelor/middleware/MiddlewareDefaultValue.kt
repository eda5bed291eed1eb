/*
 * Optional builders that turn a default-value context into default card and revlog field maps.
 */
package tallelor.middleware

class MiddlewareDefaultValue(
    val card: ((MiddlewareDefaultValueContext) -> Map<String, Any>)? = null,
    val revlog: ((MiddlewareDefaultValueContext) -> Map<String, Any>)? = null,
)
