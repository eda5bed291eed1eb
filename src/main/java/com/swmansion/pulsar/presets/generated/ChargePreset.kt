/*
 * Builds a pattern of three rising bursts, each pairing a transient entry with a segment of the
 * first continuous curve, and hands it to Player on construction. The two continuous curves use
 * separate point times, so they are not sampled in step.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class ChargePreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Charge"

        private fun buildPattern(): PatternData {
            val continuous = listOf(
                listOf(
                    listOf(0.000f, 0.000f),
                    listOf(8.000f, 0.620f),
                    listOf(100.000f, 0.350f),
                    listOf(200.000f, 0.000f),
                    listOf(900.000f, 0.000f),
                    listOf(905.000f, 0.850f),
                    listOf(980.000f, 0.500f),
                    listOf(1100.000f, 0.350f),
                    listOf(1250.000f, 0.000f),
                    listOf(1600.000f, 0.000f),
                    listOf(1603.000f, 1.000f),
                    listOf(1770.000f, 1.000f),
                    listOf(1873.000f, 0.334f),
                    listOf(2046.000f, 0.000f),
                ),
                listOf(
                    listOf(0.000f, 0.620f),
                    listOf(200.000f, 0.600f),
                    listOf(900.000f, 0.680f),
                    listOf(1250.000f, 0.650f),
                    listOf(1600.000f, 0.820f),
                    listOf(1680.000f, 0.700f),
                    listOf(1860.000f, 0.600f),
                ),
            )

            // Each transient starts a segment. Its third value equals the second curve's value at
            // the same time: 0.620 at 0, 0.680 at 900 and 0.820 at 1600.
            val transient = listOf(
                listOf(0.000f, 0.650f, 0.620f),
                listOf(900.000f, 0.850f, 0.680f),
                listOf(1600.000f, 1.000f, 0.820f),
            )

            return PatternData(continuous, transient)
        }
    }
}
