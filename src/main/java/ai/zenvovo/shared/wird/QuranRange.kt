/*
 * Inclusive span between two ids of the same QuranId kind, iterable from start to end.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("QuranRange")
data class QuranRange<T : QuranId>(
    val start: T,
    val end: T,
    val type: RefType = RefType.QuranRange,
) : QuranIdOrRange, Iterable<T> {
    /**
     * Each call builds a fresh iterator, so the range can be traversed repeatedly.
     */
    override fun iterator(): Iterator<T> {
        return QuranRangeIterator(this)
    }
}
