/*
 * Builds the "Ripple" preset, whose pattern uses both parts of PatternData: two lists of two-value
 * points and a list of three-value entries. createPattern builds this data in the companion
 * object, which also exposes the name through PresetWithName. RipplePreset only forwards the data
 * and the Pulsar instance to Player, which owns playback.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * Player receives the pattern from createPattern at construction time, so each new RipplePreset
 * gets a freshly built PatternData.
 */
class RipplePreset(haptics: Pulsar) : Player(haptics, createPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Ripple"
        private fun createPattern(): PatternData {
            // The first point list returns to 0.0 between three shrinking peaks, 0.5 at 145, 0.2
            // at 265 and 0.07 at 365, and ends at 0.0 at 420. The second list falls steadily from
            // 0.7 to 0.18 across the same 0 to 420 span. In the triples, both later values shrink
            // at every step (0.858 to 0.08 and 0.72 to 0.2), and the last triple sits at 360,
            // before the lists' final point at 420.
            return PatternData(
                listOf(
                    listOf(
                        listOf(
                            0.0f,
                            0.0f,
                        ),
                        listOf(
                            70.0f,
                            0.0f,
                        ),
                        listOf(
                            145.0f,
                            0.5f,
                        ),
                        listOf(
                            200.0f,
                            0.0f,
                        ),
                        listOf(
                            265.0f,
                            0.2f,
                        ),
                        listOf(
                            310.0f,
                            0.0f,
                        ),
                        listOf(
                            365.0f,
                            0.07f,
                        ),
                        listOf(
                            420.0f,
                            0.0f,
                        ),
                    ),
                    listOf(
                        listOf(
                            0.0f,
                            0.7f,
                        ),
                        listOf(
                            140.0f,
                            0.5f,
                        ),
                        listOf(
                            260.0f,
                            0.33f,
                        ),
                        listOf(
                            420.0f,
                            0.18f,
                        ),
                    ),
                ),
                listOf(
                    listOf(
                        0.0f,
                        0.858f,
                        0.72f,
                    ),
                    listOf(
                        140.0f,
                        0.52f,
                        0.48f,
                    ),
                    listOf(
                        260.0f,
                        0.22f,
                        0.32f,
                    ),
                    listOf(
                        360.0f,
                        0.08f,
                        0.2f,
                    ),
                ),
            )
        }
    }
}
