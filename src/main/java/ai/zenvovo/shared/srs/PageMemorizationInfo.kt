/*
 * Pairs a ratio with the ayah ids that belong to one page.
 */
package ai.zenvovo.shared.srs

data class PageMemorizationInfo(
    val ratio: Double,
    val ayahIds: List<Int>,
)
