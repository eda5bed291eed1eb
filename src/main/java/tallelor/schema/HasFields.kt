/*
 * Contract for objects that can be turned into a string-keyed field map.
 */
package tallelor.schema

interface HasFields {
    fun toFields(): Map<String, Any?>
}
