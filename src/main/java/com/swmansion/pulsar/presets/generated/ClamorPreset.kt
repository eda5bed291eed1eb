/*
 * Builds a pattern of four equal pulses spaced 120 apart and passes it to Player when an instance
 * is created. The companion object supplies the name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class ClamorPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Clamor"

        private fun buildPattern(): PatternData {
            val continuous = listOf(
                listOf(
                    listOf(0.000f, 0.000f),
                    listOf(8.000f, 0.780f),
                    listOf(70.000f, 0.000f),
                    listOf(120.000f, 0.780f),
                    listOf(190.000f, 0.000f),
                    listOf(240.000f, 0.780f),
                    listOf(310.000f, 0.000f),
                    listOf(360.000f, 0.780f),
                    listOf(430.000f, 0.000f),
                ),
                listOf(
                    listOf(0.000f, 0.680f),
                    listOf(430.000f, 0.680f),
                ),
            )

            // All four entries are identical, one per pulse start. Their third value, 0.680,
            // equals the flat second curve.
            val transient = listOf(
                listOf(0.000f, 0.800f, 0.680f),
                listOf(120.000f, 0.800f, 0.680f),
                listOf(240.000f, 0.800f, 0.680f),
                listOf(360.000f, 0.800f, 0.680f),
            )

            return PatternData(continuous, transient)
        }
    }
}
