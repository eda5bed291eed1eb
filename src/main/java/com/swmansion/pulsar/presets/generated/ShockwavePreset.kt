/*
 * Builds the "Shockwave" preset. The companion object's createPattern fills both the two-value
 * point lists and the three-value entries of a PatternData. The class forwards that data with the
 * Pulsar instance to Player.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * createPattern is reachable here only because it lives in the companion object, since supertype
 * constructor arguments cannot use instance members.
 */
class ShockwavePreset(haptics: Pulsar) : Player(haptics, createPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Shockwave"
        private fun createPattern(): PatternData {
            // The first point list climbs from 0.0 to 1.0 within the first 5, then falls at every
            // later point (0.7, 0.45, 0.3, 0.15, 0.08, 0.03) to 0.0 at 800. The gaps between its
            // points keep widening, from 45 up to 200, so each later drop is spread over a longer
            // stretch. The second list steps from 0.4 to 0.3 at 5 and then stays on that segment
            // down to 0.2 at 800. The triples at 200 and 450 line up with points of the first
            // list, and their middle value falls from 1.0 to 0.4 to 0.15.
            return PatternData(
                listOf(
                    listOf(
                        listOf(
                            0.0f,
                            0.0f,
                        ),
                        listOf(
                            5.0f,
                            1.0f,
                        ),
                        listOf(
                            50.0f,
                            0.7f,
                        ),
                        listOf(
                            120.0f,
                            0.45f,
                        ),
                        listOf(
                            200.0f,
                            0.3f,
                        ),
                        listOf(
                            320.0f,
                            0.15f,
                        ),
                        listOf(
                            450.0f,
                            0.08f,
                        ),
                        listOf(
                            600.0f,
                            0.03f,
                        ),
                        listOf(
                            800.0f,
                            0.0f,
                        ),
                    ),
                    listOf(
                        listOf(
                            0.0f,
                            0.4f,
                        ),
                        listOf(
                            5.0f,
                            0.3f,
                        ),
                        listOf(
                            800.0f,
                            0.2f,
                        ),
                    ),
                ),
                listOf(
                    listOf(
                        0.0f,
                        1.0f,
                        0.35f,
                    ),
                    listOf(
                        200.0f,
                        0.4f,
                        0.3f,
                    ),
                    listOf(
                        450.0f,
                        0.15f,
                        0.25f,
                    ),
                ),
            )
        }
    }
}
