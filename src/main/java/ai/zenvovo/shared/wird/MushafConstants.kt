/*
 * Keeps the active mushaf layout's precomputed data in one volatile reference, built for QPC_V1 at
 * load and rebuilt as a whole by onMushafLayoutSelected. buildLayoutData picks the page count,
 * fetches the ayah metadata, page index and page lookup tables, then derives flat lists of
 * fractional ayah positions by page and by rub. Surah positions don't depend on layout and come
 * from a shared lazy list. Each forwarder reads current separately, so two calls can see different
 * layouts if a selection lands between them.
 */
package ai.zenvovo.shared.wird

@Suppress("MemberVisibilityCanBePrivate")
object MushafConstants {
    private const val PAGE_COUNT_QPC = 604
    private const val PAGE_COUNT_INDOPAK = 610

    /**
     * Surah positions don't depend on layout, so they are built once and shared. Declared before
     * current, whose initializer reads it.
     */
    private val ayahSurahPositionsShared: List<Double> by lazy { listOf(0.0) + buildAyahSurahPositions().flatten() }

    @Volatile
    private var current: MushafLayoutData = buildLayoutData(MushafLayouts.QPC_V1)

    private fun buildLayoutData(mushafLayout: MushafLayouts) : MushafLayoutData {
        val pageCount = when (mushafLayout) {
            MushafLayouts.QPC_V1, MushafLayouts.QPC_V2, MushafLayouts.QPC_V4 ->
                PAGE_COUNT_QPC

            MushafLayouts.INDOPAK_15 ->
                PAGE_COUNT_INDOPAK
        }
        val ayahMetadataMap = getAyahMetadataForMushafLayout(mushafLayout)
        // Total fractionOfPage over every ayah of every surah, summed per surah and then across
        // surahs.
        val sumOfFractionsOfPages = ayahMetadataMap.values.sumOf { it.values.sumOf { it.fractionOfPage } }
        val pageIndicesList = getPageIndicesForMushafLayout(mushafLayout)
        val pageLookupMap = getPageLookupForMushafLayout(mushafLayout)
        // Per-page lists are flattened in page order behind a leading 0.0.
        val ayahPagePositionsFlat =
            listOf(0.0) + buildAyahPagePositions(pageCount, pageIndicesList, ayahMetadataMap)
                .flatten()
        val ayahRubPositionsFlat =
            listOf(0.0) + buildAyahRubPositions(pageIndicesList, pageLookupMap)
                .flatten()
        return MushafLayoutData(
            mushafLayout, pageCount, ayahMetadataMap, sumOfFractionsOfPages, pageIndicesList, pageLookupMap,
            ayahPagePositionsFlat, ayahRubPositionsFlat, ayahSurahPositionsShared
        )
    }

    /**
     * Each ayah's value is (page - 1) plus the running fractionOfPage on its page. For example, on
     * page 3 an ayah that brings the total to 0.4 gives 2.4, and one reaching 0.995 snaps to 3.0.
     * pageIndicesList needs at least pageCount entries.
     */
    private fun buildAyahPagePositions(pageCount: Int, pageIndicesList: List<PageInfo>, ayahMetadataMap: Map<Int, Map<Int, AyahMetadata>>) : List<List<Double>> {
        return (1..pageCount).map { page ->
            val pageInfo = pageIndicesList[page - 1]
            val ayahsInPage = expandAyahRangeToIdList(pageInfo.start.surah, pageInfo.start.ayah, pageInfo.end.surah, pageInfo.end.ayah)
            var ratio = 0.0
            ayahsInPage.map {
                val (surah, ayah) = idToAyah(it)
                ratio += ayahMetadataMap.getValue(surah).getValue(ayah).fractionOfPage
                if (ratio > 0.99) {
                    // snap a nearly complete page to its end
                    ratio = 1.0
                }
                (page - 1) + ratio
            }
        }
    }

    /**
     * Each ayah gets (rub - 1) plus ratio of its page between the rub's first and last pages.
     * Ayahs on the same page therefore share a position.
     */
    private fun buildAyahRubPositions(pageIndicesList: List<PageInfo>, pageLookupMap: Map<Int, Map<Int, Int>>) : List<List<Double>> {
        // A rub ends one ayah before the entry at index rub of rubInfo.
        return (1..RUB_COUNT).map { rub ->
            val first = firstAyahIdInRub(rub)
            val last = if (rub == RUB_COUNT) {
                // hash of the last ayah, 114:6
                LAST_AYAH_ID
            } else {
                val p = rubInfo[rub]
                idToHash(ayahToId(p.surah, p.ayah) - 1)
            }
            val (minSurah, minAyah) = hashToAyah(first)
            val (maxSurah, maxAyah) = hashToAyah(last)
            val minPageNum = pageLookupMap.getValue(minSurah).getValue(minAyah)
            val maxPageNum = pageLookupMap.getValue(maxSurah).getValue(maxAyah)
            val ayahsInRub = expandAyahRangeToIdList(minSurah, minAyah, maxSurah, maxAyah)
            ayahsInRub.map {
                val (surah, ayah) = idToAyah(it)
                (rub - 1.0) + ratio(minPageNum, maxPageNum, pageLookupMap.getValue(surah).getValue(ayah))
            }
        }
    }

    /**
     * Ayah it of a surah gets (surah - 1) plus ratio(0, ayahs, it), for all 114 surahs.
     */
    private fun buildAyahSurahPositions() : List<List<Double>> {
        return (1..114).map { surah ->
            val ayahs = numAyahsInSurah(surah)
            (1..ayahs).map {
                (surah - 1.0) + ratio(0, ayahs, it)
            }
        }
    }

    fun get() = current

    /**
     * The whole layout is built on the caller's thread before the swap. If two selections overlap,
     * the assignment that runs last wins.
     */
    fun onMushafLayoutSelected(mushafLayout: MushafLayouts) {
        current = buildLayoutData(mushafLayout)
    }

    // convenience forwarders for the active layout
    fun getAyahMetadata(surah: Int, ayah: Int) = current.ayahMetadataMap.getValue(surah).getValue(ayah)
    fun getSumOfFractionsOfPages() = current.sumOfFractionsOfPages
    val pageCount: Int get() = current.pageCount
    /**
     * page is 1-based, so page 1 reads index 0.
     */
    fun pageInfo(page: Int) = current.pageIndicesList[page - 1]
    /**
     * getValue throws NoSuchElementException when the surah or ayah is missing from the map.
     */
    fun pageLookup(surah: Int, ayah: Int) = current.pageLookupMap.getValue(surah).getValue(ayah)
}
