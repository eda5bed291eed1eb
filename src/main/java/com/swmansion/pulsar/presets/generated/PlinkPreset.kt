/*
 * Builds a two-strike pattern and passes it to Player, and the companion object supplies the name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class PlinkPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "Plink"

    override val name: String
      get() = NAME

    private fun buildPattern(): PatternData {
      // The first curve rises to 0.55 at 8 and 150 and returns to 0 at 65 and 215. Each entry
      // repeats a strike's start, that 0.55 and the second curve's constant 0.52.
      return PatternData(
      listOf(
          listOf(
            listOf(0f, 0f),
            listOf(8f, 0.55f),
            listOf(65f, 0f),
            listOf(150f, 0.55f),
            listOf(215f, 0f),
          ),
          listOf(
            listOf(0f, 0.52f),
            listOf(215f, 0.52f),
          ),
        ),
        listOf(
          listOf(0f, 0.55f, 0.52f),
          listOf(150f, 0.55f, 0.52f),
        ),
      )
    }
  }
}
