/*
 * Carries SrsRecord lists keyed two ways, by page and by ayah, along with timestamps and coverage
 * values.
 */
package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that omits any key.
 */
@Serializable
data class SrsResults(
    val byPage: Map<Int, List<SrsRecord>> = emptyMap(),
    val byAyah: Map<Int, List<SrsRecord>> = emptyMap(),
    val coldStartPages: List<Int> = emptyList(),
    val maxSessionUpdatedAt: Long = 0L,
    val maxDate: String? = null,
    val rememorizeLogLength: Int = 0,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val todayInProgressCoverage: Map<Int, Double> = emptyMap(),
)
