/*
 * Builds a pattern made only of three-number entries and passes it to Player, and the companion
 * object supplies the name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class PistonPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "Piston"

    override val name: String
      get() = NAME

    private fun buildPattern(): PatternData {
      // Both curves are empty, so the pattern consists only of two identical entries of 1 and
      // 0.397, placed at 0 and 73.
      return PatternData(
      listOf(
        listOf(),
        listOf(),
      ),
        listOf(
          listOf(0f, 1f, 0.397f),
          listOf(73f, 1f, 0.397f),
        ),
      )
    }
  }
}
