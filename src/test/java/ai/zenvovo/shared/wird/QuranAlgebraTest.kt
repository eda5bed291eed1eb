/*
 * Checks the Quran reference arithmetic on the Madani layout: which page holds an ayah, the ayah
 * range of a page, how adding a page portion steps forward, reversed and wrapped ranges, and that
 * choosing a mushaf layout with no page data throws. Ayah ids here are the surah times 1000 plus
 * the ayah number, so 2255 is 2:255.
 */
package ai.zenvovo.shared.wird

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class QuranAlgebraTest {
    @Test
    fun ayahsPagesAndPortionsFollowTheMadaniLayout() {
        // The first ayah, the Ayat al-Kursi id and the very last ayah fall on pages 1, 42 and 604.
        assertEquals(1, Ayah(1007).pageNumber())
        assertEquals(42, Ayah(2255).pageNumber())
        assertEquals(604, Ayah(114006).pageNumber())

        // Page 3 runs from 2:6 to 2:16, and ayahRange agrees with those first and last ids.
        assertEquals(2006, firstAyahIdInPage(3))
        assertEquals(2016, lastAyahIdInPage(3))
        assertEquals(Page(3).ayahRange(), QuranRange(Ayah(2006), Ayah(2016)))

        // A portion counts its first ayah: one page from 2:1 ends at 2:5, two pages at 2:16.
        assertEquals(Ayah(2005), Ayah(2001).addPortion(1.0, IdType.Page))
        assertEquals(Ayah(2016), Ayah(2001).addPortion(2.0, IdType.Page))
        // The range 2:1 to 2:16 covers the two pages that the portion above produced.
        assertEquals(2.0, QuranRange(Ayah(2001), Ayah(2016)).pageCount(), 1e-9)

        assertEquals(3, getWordCountOfAyah(114, 6))
    }

    @Test
    fun reversedRangesKeepTheirEndAndWrappedRangesOverlapTheStart() {
        // The reversed juz range expands in descending order, from juz 5 down to juz 2.
        assertEquals(QuranRefCollection(listOf(Juz(5), Juz(4), Juz(3), Juz(2))), QuranRange(Juz(5), Juz(2)).toCollection())
        // 114:1 on through 1:5 wraps past the last ayah into Al-Fatiha.
        val fatiha = QuranRange(Ayah(1001), Ayah(1003))
        val wrapped = QuranRange(Ayah(114001), Ayah(1005))
        assertTrue(fatiha.isOverlapping(wrapped))
        assertTrue(wrapped.isOverlapping(fatiha))
    }

    @Test
    fun selectingALayoutWithoutPageDataFailsAndKeepsTheCurrentOne() {
        val error = assertThrows(UnsupportedOperationException::class.java) {
            // The layout name is expected in the exception message.
            MushafConstants.onMushafLayoutSelected(MushafLayouts.INDOPAK_15)
        }
        assertTrue(error.message!!.contains("INDOPAK_15"))
        // After the failure the page count is still the Madani 604.
        assertEquals(604, MushafConstants.pageCount)
    }
}
