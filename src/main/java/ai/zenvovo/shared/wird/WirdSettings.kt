/*
 * Holds serializable wird options; by default only recitation and off-platform entries are
 * included, every other flag is off and no rounding strategy is set.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * When decoding, properties missing from the input take the defaults declared below.
 */
@Serializable
data class WirdSettings(
    val autoRestart: Boolean = false,
    val iterationPerPeriod: Boolean = false,
    val strictOrder: Boolean = false,

    val includeRecitation: Boolean = true,
    val includeOffPlatform: Boolean = true,
    val includeReading: Boolean = false,
    val includeListening: Boolean = false,

    val readjustSchedule: Boolean = false,
    val readjustPortion: Boolean = false,
    val roundingStrategy: RoundingStrategy? = null,
)
