/*
 * Wraps a read-only string-keyed map so side values can ride along with it. Every Map read, plus
 * equals, hashCode and toString, goes to the wrapped map. Attachments never appear as entries.
 */
package tallelor.schema

class AttachedFields(
    private val delegate: Map<String, Any?>
) : Map<String, Any?> {
    /**
     * Side values, keyed by any object and separate from the map's entries; rememberAttachedValue
     * fills it.
     */
    val attachments: MutableMap<Any, Any?> = hashMapOf()

    override val entries: Set<Map.Entry<String, Any?>>
        get() = delegate.entries

    override val keys: Set<String>
        get() = delegate.keys

    override val size: Int
        get() = delegate.size

    override val values: Collection<Any?>
        get() = delegate.values

    override fun equals(other: Any?): Boolean =
        delegate == other

    override fun hashCode(): Int =
        delegate.hashCode()

    override fun toString(): String =
        delegate.toString()

    override fun containsKey(key: String): Boolean =
        delegate.containsKey(key)

    override fun containsValue(value: Any?): Boolean =
        delegate.containsValue(value)

    override operator fun get(key: String): Any? =
        delegate[key]

    override fun isEmpty(): Boolean =
        delegate.isEmpty()
}
