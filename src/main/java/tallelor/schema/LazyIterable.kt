/*
 * An Iterable whose map returns an eagerly built List of transformed values.
 */
package tallelor.schema

interface LazyIterable<Value> : Iterable<Value> {
    fun <Mapped> map(callback: (Value) -> Mapped): List<Mapped>
}
