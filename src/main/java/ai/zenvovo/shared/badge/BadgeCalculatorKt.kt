@file:JvmName("BadgeCalculatorKt")

package ai.zenvovo.shared.badge

import ai.zenvovo.shared.wird.Ayah
import ai.zenvovo.shared.wird.Surah
import ai.zenvovo.shared.wird.ayahCount
import ai.zenvovo.shared.wird.ayahId
import ai.zenvovo.shared.wird.ayahRange

/**
 * Longest-streak thresholds in days; each threshold's index is its badge level.
 */
internal val LONGEST_STREAK_BADGE_LEVELS = listOf(1, 7, 30)

/** List of time thresholds for recitation time badges. 20 min, 1 hour, 5 hours (in milliseconds) */
internal val RECITATION_TIME_BADGE_LEVELS = listOf<Long>(
    20 * 60 * 1000, 
    60 * 60 * 1000, 
    5 * 60 * 60 * 1000)

/** Helper function to create a set of all ayahs by their IDs */
private fun Surah.ayahIdSet(): Set<Int> {
    // Built once as a set so callers can test completion with containsAll.
    return this.ayahRange().map { it.ayahId() }.toSet()
}

/** List of ayah IDs for each surah */
private val BAQARAH_AYAHS: Set<Int> = Surah(2).ayahIdSet()
private val YUSUF_AYAHS: Set<Int> = Surah(12).ayahIdSet()
private val NOOR_AYAHS: Set<Int> = Surah(24).ayahIdSet()
private val FATIR_AYAHS: Set<Int> = Surah(36).ayahIdSet()

/** individual ayahs */
private val ZENVOVO_AYAHS: Set<Int> = setOf(
    Ayah(73004).ayahId()
)
private val KURSI_AYAHS: Set<Int> = setOf(
    Ayah(2255).ayahId()
)
private val HEALING_AYAHS: Set<Int> = setOf(
    Ayah(9014).ayahId(),
    Ayah(10057).ayahId(),
    Ayah(16069).ayahId(),
    Ayah(17082).ayahId(),
    Ayah(26080).ayahId(),
    Ayah(41044).ayahId()
)

/**
 * Inclusive id bounds of surah 18; ayahs are filtered against this range before being counted per
 * Friday.
 */
internal val KAHF_AYAH_RANGE = Surah(18).ayahRange().start.ayahId()..Surah(18).ayahRange().end.ayahId()
/**
 * A Friday counts only when its distinct Kahf ayahs reach exactly this number.
 */
internal val KAHF_AYAH_COUNT = Surah(18).ayahCount()

/** Map of ayah completion badges and the ayahs required in order to earn them */
internal val ayahCompletionBadgeRequirements = mapOf(
    "healing" to HEALING_AYAHS,
    "the_throne" to KURSI_AYAHS,
    "heart_of_the_quran" to FATIR_AYAHS,
    "the_light" to NOOR_AYAHS,
    "zenvovo" to ZENVOVO_AYAHS,
    "story_of_joseph" to YUSUF_AYAHS,
    "the_calf" to BAQARAH_AYAHS
)
