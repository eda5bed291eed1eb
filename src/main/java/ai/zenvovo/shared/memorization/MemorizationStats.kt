/*
 * Holds memorization progress as serializable maps keyed by integer ids: recitation and mistake
 * histories, word, ayah and page scores, and stored entries.
 */
package ai.zenvovo.shared.memorization

import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty map, so decoding accepts input that omits any of them.
 */
@Serializable
data class MemorizationStats(
    val recitationsByAyah: Map<Int, List<RecitationEntry>> = emptyMap(),
    val mistakesByWord: Map<Int, List<MistakeEntry>> = emptyMap(),
    val wordScores: Map<Int, Double> = emptyMap(),
    val ayahScores: Map<Int, Double> = emptyMap(),
    val pageScores: Map<Int, Double> = emptyMap(),
    val automaticEntry: Map<Int, MemorizationEntry> = emptyMap()
)
