/*
 * Builds a single short tap pattern and passes it to Player, and the companion object supplies the
 * name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class PingPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "Ping"

    override val name: String
      get() = NAME

    private fun buildPattern(): PatternData {
      // The first curve peaks at 0.65 at 4 and returns to 0 at 35. The single entry at 0 pairs
      // that 0.65 with the second curve's starting 0.72, which eases to 0.68 by 35.
      return PatternData(
      listOf(
          listOf(
            listOf(0f, 0f),
            listOf(4f, 0.65f),
            listOf(35f, 0f),
          ),
          listOf(
            listOf(0f, 0.72f),
            listOf(35f, 0.68f),
          ),
        ),
        listOf(
          listOf(0f, 0.65f, 0.72f),
        ),
      )
    }
  }
}
