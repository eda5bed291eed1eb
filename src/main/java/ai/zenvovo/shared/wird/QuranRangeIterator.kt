/*
 * Steps through a QuranRange with next(1, true), from start up to and including end.
 */
package ai.zenvovo.shared.wird

internal class QuranRangeIterator<T : QuranId>(private val range: QuranRange<T>) :
    Iterator<T> {
    private var current = range.start
    private var done = false

    override fun hasNext() = !done

    override fun next(): T {
        if (done) {
            throw NoSuchElementException("No more elements in the range left.")
        }
        val toReturn = current
        // Ids are compared before stepping, so end itself is still returned. When start equals
        // end, exactly one element is yielded.
        if (current.id == range.end.id) {
            done = true
        } else {
            current = current.next(1, true)
        }
        return toReturn
    }
}
