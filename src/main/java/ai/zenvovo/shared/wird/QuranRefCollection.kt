/*
 * Exposes a list of ids and ranges as a read-only List that is also a QuranRef, with size and
 * indexing delegated to quranRefs.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("QuranRefCollection")
data class QuranRefCollection(
    val quranRefs: List<QuranIdOrRange>,
    val type: RefType = RefType.QuranRefCollection,
) : AbstractList<QuranIdOrRange>(), QuranRef {
    override val size get() = quranRefs.size
    override fun get(index: Int) = quranRefs[index]
}
