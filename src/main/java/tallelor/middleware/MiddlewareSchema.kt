/*
 * Optional schemas for config, card init input, card and revlog. Only cardInitInput is typed as a
 * string-keyed map.
 */
package tallelor.middleware

import tallelor.schema.SRSSchema

class MiddlewareSchema(
    val config: SRSSchema<*>? = null,
    val cardInitInput: SRSSchema<Map<String, Any>>? = null,
    val card: SRSSchema<*>? = null,
    val revlog: SRSSchema<*>? = null,
)
