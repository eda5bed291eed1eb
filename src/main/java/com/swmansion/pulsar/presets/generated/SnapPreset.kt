/*
 * Builds the "Snap" preset. The companion object names it and creates a PatternData with two point
 * lists and two triples. The constructor passes this data, together with the Pulsar instance, to
 * Player.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * The pattern comes from the companion's createPattern, because the supertype constructor call
 * runs before any instance member is usable.
 */
class SnapPreset(haptics: Pulsar) : Player(haptics, createPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Snap"
        private fun createPattern(): PatternData {
            // The first point list peaks at 0.7 at 4 and dips to 0.15 at 30. It rises to a second,
            // smaller peak of 0.3 at 40 and is back at 0.0 by 90. The second list slides from 0.55
            // through 0.47 at 40 to 0.45 at 90. The two triples sit at 0 and 40, matching the
            // second list's first two points and the start of the first list's second peak. Both
            // later values shrink between them, from 0.7 to 0.3 and from 0.55 to 0.48.
            return PatternData(
                listOf(
                    listOf(
                        listOf(
                            0.0f,
                            0.0f,
                        ),
                        listOf(
                            4.0f,
                            0.7f,
                        ),
                        listOf(
                            30.0f,
                            0.15f,
                        ),
                        listOf(
                            40.0f,
                            0.3f,
                        ),
                        listOf(
                            90.0f,
                            0.0f,
                        ),
                    ),
                    listOf(
                        listOf(
                            0.0f,
                            0.55f,
                        ),
                        listOf(
                            40.0f,
                            0.47f,
                        ),
                        listOf(
                            90.0f,
                            0.45f,
                        ),
                    ),
                ),
                listOf(
                    listOf(
                        0.0f,
                        0.7f,
                        0.55f,
                    ),
                    listOf(
                        40.0f,
                        0.3f,
                        0.48f,
                    ),
                ),
            )
        }
    }
}
