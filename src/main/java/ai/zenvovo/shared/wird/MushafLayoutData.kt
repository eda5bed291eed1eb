/*
 * Groups one layout's precomputed values in a record: page count, two-level metadata and lookup
 * maps, a page list and three position lists.
 */
package ai.zenvovo.shared.wird

data class MushafLayoutData(
    val layout: MushafLayouts,
    val pageCount: Int,
    val ayahMetadataMap: Map<Int, Map<Int, AyahMetadata>>,
    val sumOfFractionsOfPages: Double,
    val pageIndicesList: List<PageInfo>,
    val pageLookupMap: Map<Int,Map<Int, Int>>,
    val ayahPagePositions: List<Double>,
    val ayahRubPositions: List<Double>,
    val ayahSurahPositions: List<Double>,
)
