/*
 * Builds the "Rustle" preset. Its companion-built PatternData, passed to Player with the Pulsar
 * instance, is defined entirely by two point lists.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class RustlePreset(haptics: Pulsar) : Player(haptics, createPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Rustle"
        private fun createPattern(): PatternData {
            // Unlike most presets here, the list of triples is empty. The first point list starts
            // at 0.0, jumps to 0.65 by 8, falls to 0.05 by 75, rises again to 0.3 at 200 and
            // returns to 0.0 at 290. The second list eases from 0.6 to 0.48 to 0.45. Both lists
            // end at 290.
            return PatternData(
                listOf(
                    listOf(
                        listOf(
                            0.0f,
                            0.0f,
                        ),
                        listOf(
                            8.0f,
                            0.65f,
                        ),
                        listOf(
                            75.0f,
                            0.05f,
                        ),
                        listOf(
                            200.0f,
                            0.3f,
                        ),
                        listOf(
                            290.0f,
                            0.0f,
                        ),
                    ),
                    listOf(
                        listOf(
                            0.0f,
                            0.6f,
                        ),
                        listOf(
                            200.0f,
                            0.48f,
                        ),
                        listOf(
                            290.0f,
                            0.45f,
                        ),
                    ),
                ),
                listOf(),
            )
        }
    }
}
