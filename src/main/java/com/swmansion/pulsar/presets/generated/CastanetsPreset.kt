/*
 * Plays a two-hit transient pattern through Player and gives it a name that can be read from the
 * companion object. The pattern is rebuilt by buildPattern each time an instance is constructed.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class CastanetsPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Castanets"

        private fun buildPattern(): PatternData {
            // Both curves are empty, so nothing plays between the two hits.
            val continuous = listOf(
                listOf<List<Float>>(),
                listOf<List<Float>>(),
            )

            // The hits sit 198 apart, at 1 and 199, with the same second value and almost the same
            // third value.
            val transient = listOf(
                listOf(1.000f, 1.000f, 0.897f),
                listOf(199.000f, 1.000f, 0.900f),
            )

            return PatternData(continuous, transient)
        }
    }
}
