package ai.zenvovo.shared.wird

/**
 * The mushaf tables, read at first use from the text resources beside this package:
 * quran-ayahs.txt holds each ayah's word, letter and character counts (layout-independent), and
 * pages-madani-604.txt the juz, rub and first/last ayah of each page of the 604-page Madani
 * mushaf, used for the QPC layouts. README says where the facts come from.
 */
private const val AYAHS_RESOURCE = "quran-ayahs.txt"
private const val MADANI_604_RESOURCE = "pages-madani-604.txt"

private class AyahCounts(val words: Int, val letters: Int, val length: Int)

private fun readResourceRows(name: String): List<List<Int>> {
    val stream = MushafConstants::class.java.getResourceAsStream(name)
        ?: error("Missing mushaf resource $name")
    return stream.bufferedReader().useLines { lines ->
        lines.filter { it.isNotBlank() && !it.startsWith("#") }
            .map { line -> line.trim().split(' ').map { it.toInt() } }
            .toList()
    }
}

private val ayahCounts: List<AyahCounts> by lazy {
    readResourceRows(AYAHS_RESOURCE).map { AyahCounts(it[0], it[1], it[2]) }
        .also { check(it.size == AYAH_COUNT) { "$AYAHS_RESOURCE has ${it.size} ayahs" } }
}

private val madani604Pages: List<PageInfo> by lazy {
    readResourceRows(MADANI_604_RESOURCE).map {
        PageInfo(juz = it[0], rub = it[1], start = SurahAyah(it[2], it[3]), end = SurahAyah(it[4], it[5]))
    }
}

/**
 * Word count of each ayah, indexed by sequential ayah id - 1.
 */
val AYAH_WORD_COUNTS: IntArray by lazy { IntArray(AYAH_COUNT) { ayahCounts[it].words } }

/**
 * No served package gives the pages of INDOPAK_15 (610 pages), so selecting it fails here.
 */
fun getPageIndicesForMushafLayout(mushafLayout: MushafLayouts): List<PageInfo> =
    when (mushafLayout) {
        MushafLayouts.QPC_V1, MushafLayouts.QPC_V2, MushafLayouts.QPC_V4 -> madani604Pages
        MushafLayouts.INDOPAK_15 ->
            throw UnsupportedOperationException(
                "No page data for mushaf layout $mushafLayout: no served package gives its pages"
            )
    }

/**
 * Page number of each ayah, by surah then ayah.
 */
fun getPageLookupForMushafLayout(mushafLayout: MushafLayouts): Map<Int, Map<Int, Int>> {
    val lookup = mutableMapOf<Int, MutableMap<Int, Int>>()
    getPageIndicesForMushafLayout(mushafLayout).forEachIndexed { index, page ->
        expandAyahRangeToIdList(page.start.surah, page.start.ayah, page.end.surah, page.end.ayah).forEach {
            val (surah, ayah) = idToAyah(it)
            lookup.getOrPut(surah) { mutableMapOf() }[ayah] = index + 1
        }
    }
    return lookup
}

/**
 * An ayah's fractionOfPage is its share of the letters of its page.
 */
fun getAyahMetadataForMushafLayout(mushafLayout: MushafLayouts): Map<Int, Map<Int, AyahMetadata>> {
    val metadata = mutableMapOf<Int, MutableMap<Int, AyahMetadata>>()
    getPageIndicesForMushafLayout(mushafLayout).forEach { page ->
        val ids = expandAyahRangeToIdList(page.start.surah, page.start.ayah, page.end.surah, page.end.ayah)
        val pageLetters = ids.sumOf { ayahCounts[it - 1].letters }.toDouble()
        ids.forEach {
            val (surah, ayah) = idToAyah(it)
            val counts = ayahCounts[it - 1]
            metadata.getOrPut(surah) { mutableMapOf() }[ayah] =
                AyahMetadata(counts.letters, counts.length, counts.letters / pageLetters)
        }
    }
    return metadata
}
