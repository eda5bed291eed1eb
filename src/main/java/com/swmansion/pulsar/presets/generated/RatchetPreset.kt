/*
 * Defines a preset that plays one fixed pattern through the Player base class. The companion
 * object supplies the name and builds the PatternData. The constructor hands that data, together
 * with the Pulsar instance, straight to Player.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * createPattern is a companion function because supertype constructor arguments are evaluated
 * before the instance exists. An instance method could not be called there.
 */
class RatchetPreset(haptics: Pulsar) : Player(haptics, createPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Ratchet"
        private fun createPattern(): PatternData {
            // Both lists in the first argument are empty, so the pattern consists only of the
            // three triples. Their first values rise through 10, 201 and 398, while the other two
            // values stay close to 1.0 and 0.9.
            return PatternData(
                listOf(
                    listOf(),
                    listOf(),
                ),
                listOf(
                    listOf(
                        10.0f,
                        1.0f,
                        0.9f,
                    ),
                    listOf(
                        201.0f,
                        1.0f,
                        0.906f,
                    ),
                    listOf(
                        398.0f,
                        0.997f,
                        0.906f,
                    ),
                ),
            )
        }
    }
}
