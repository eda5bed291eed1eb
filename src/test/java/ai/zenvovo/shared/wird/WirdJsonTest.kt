/*
 * Encodes a wird that uses every kind of nested value with the app's json and decodes it back. The
 * decoded wird must equal the original.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Test

class WirdJsonTest {
    @Test
    fun wirdRoundTripsThroughTheAppJson() {
        // A collection that mixes a surah, a page range and a word range, so each polymorphic
        // reference type must survive encoding.
        val range = QuranRefCollection(listOf(Surah(18), QuranRange(Page(1), Page(3)), QuranRange(Word(2255001), Word(2255003))))
        val wird = Wird(
            id = "w1", name = "Kahf and pages", action = Action.RECITE,
            quantity = QuranQuantity.Portion(2, IdType.Page), range = range,
            schedule = Schedule.DaysOfWeek(listOf(DayOfWeek.FRIDAY)),
            settings = WirdSettings(strictOrder = true), isArchived = false, isDeleted = false,
            createdAt = 1L, updatedAt = 2L,
            iterations = listOf(WirdIteration("i1", 3L, "2026-12-18")),
            editHistory = listOf(WirdEditHistory(5L, WirdEdit("old", Action.REVIEW, QuranQuantity.AllOf(), Juz(30), Schedule.Days(7), WirdSettings()))),
        )
        val text = json.encodeToString(wird)
        // Equality compares the whole decoded object, edit history and iterations included.
        assertEquals(wird, json.decodeFromString<Wird>(text))
    }
}
