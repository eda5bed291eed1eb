/*
 * Holds a range of ayahs together with a list of AyahStats entries, any of which may be null.
 */
package ai.zenvovo.shared.wird

data class AyahRangeProgress(
    val ayahRange: QuranRange<Ayah>,
    val ayahStats: List<AyahStats?>
)
