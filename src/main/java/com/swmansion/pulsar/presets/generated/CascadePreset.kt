/*
 * Builds a fixed pattern with no continuous curves and twelve transient entries, and passes it to
 * Player. buildPattern runs as the superclass constructor argument, so each new instance gets
 * newly built lists. The companion object supplies the name without needing an instance.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class CascadePreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
    companion object : PresetWithName {
        override val name: String = "Cascade"

        private fun buildPattern(): PatternData {
            // Both continuous curves are empty, so only the transient list carries events.
            val continuous = listOf(
                listOf<List<Float>>(),
                listOf<List<Float>>(),
            )

            // There are four groups of three entries, about 100 apart, starting near 1, 551, 1118
            // and 1660. The second value falls by group from about 1.0 to 0.8 to 0.5, and in the
            // last group the third value drops to about 0.21.
            val transient = listOf(
                listOf(1.000f, 0.994f, 0.994f),
                listOf(99.000f, 0.997f, 0.997f),
                listOf(199.000f, 0.997f, 0.997f),
                listOf(551.000f, 0.800f, 0.800f),
                listOf(649.000f, 0.803f, 0.803f),
                listOf(751.000f, 0.797f, 0.797f),
                listOf(1118.000f, 0.500f, 0.500f),
                listOf(1219.000f, 0.491f, 0.491f),
                listOf(1318.000f, 0.494f, 0.494f),
                listOf(1660.000f, 0.497f, 0.213f),
                listOf(1762.000f, 0.506f, 0.209f),
                listOf(1863.000f, 0.488f, 0.213f),
            )

            return PatternData(continuous, transient)
        }
    }
}
