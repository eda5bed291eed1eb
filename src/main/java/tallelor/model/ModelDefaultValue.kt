/*
 * Wraps a function that maps a field map to default memory-state fields.
 */
package tallelor.model

class ModelDefaultValue(
    val memoryState: (Map<String, Any?>) -> Map<String, Any?>,
)
