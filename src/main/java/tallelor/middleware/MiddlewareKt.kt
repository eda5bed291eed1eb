/*
 * Forwards every argument unchanged into a Middleware, so callers can name only the parts they
 * need and leave the rest null.
 */
package tallelor.middleware

fun defineMiddleware(
    name: Any,
    scheduleStatus: List<String>? = null,
    schema: MiddlewareSchema? = null,
    defaultValue: MiddlewareDefaultValue? = null,
    handlers: MiddlewareHandlers? = null,
): Middleware = Middleware(
    name = name,
    scheduleStatus = scheduleStatus,
    schema = schema,
    defaultValue = defaultValue,
    handlers = handlers,
)
