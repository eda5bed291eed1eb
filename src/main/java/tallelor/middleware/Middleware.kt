/*
 * Describes one middleware: a name, plus an optional status list, schemas, default-value builders
 * and handlers.
 */
package tallelor.middleware

class Middleware(
    val name: Any,
    val scheduleStatus: List<String>? = null,
    val schema: MiddlewareSchema? = null,
    val defaultValue: MiddlewareDefaultValue? = null,
    val handlers: MiddlewareHandlers? = null,
)
