/*
 * Attaches side values to maps through AttachedFields and reads them back, giving null when the
 * target is not a wrapper.
 */
package tallelor.schema

internal fun getAttachedValue(target: Any?, key: Any): Any? {
    val fields = target as? AttachedFields
    return fields?.attachments?.get(key)
}

/**
 * Callers must keep the returned wrapper, because a plain map gets a new wrapper. A repeated key
 * throws IllegalStateException.
 */
internal fun rememberAttachedValue(target: Map<String, Any?>, key: Any, value: Any?): AttachedFields {
    val fields = target as? AttachedFields ?: AttachedFields(target)

    check(!fields.attachments.containsKey(key)) {
        "Attached value already defined: $key"
    }

    fields.attachments[key] = value
    return fields
}
