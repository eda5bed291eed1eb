/*
 * Builds an iterable view over a key list that computes each value only when it is reached. It
 * calls getValue again on every pass instead of caching.
 */
package tallelor.schema

fun <Key, Value> createLazyIterable(
    keys: List<Key>,
    getValue: (Key) -> Value
): LazyIterable<Value> =
    object : LazyIterable<Value> {
        override fun iterator(): Iterator<Value> =
            object : Iterator<Value> {
                private var index = 0

                override fun hasNext(): Boolean =
                    index < keys.size

                override fun next(): Value {
                    if (index >= keys.size) throw NoSuchElementException()

                    // The index advances after the read, so keys are visited in list order.
                    return getValue(keys[index++])
                }
            }

        override fun <Mapped> map(callback: (Value) -> Mapped): List<Mapped> =
            keys.map { key -> callback(getValue(key)) }
    }
