/*
 * Builds a three-strike pattern and passes it to Player, and the companion object supplies the
 * name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class PealPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "Peal"

    override val name: String
      get() = NAME

    private fun buildPattern(): PatternData {
      // The first curve reaches 0.75 at 8, 180 and 360 and drops back to 0 at 80, 258 and 438.
      // Each three-number entry repeats a strike's start, its 0.75 and the second curve's flat
      // 0.62.
      return PatternData(
      listOf(
          listOf(
            listOf(0f, 0f),
            listOf(8f, 0.75f),
            listOf(80f, 0f),
            listOf(180f, 0.75f),
            listOf(258f, 0f),
            listOf(360f, 0.75f),
            listOf(438f, 0f),
          ),
          listOf(
            listOf(0f, 0.62f),
            listOf(438f, 0.62f),
          ),
        ),
        listOf(
          listOf(0f, 0.75f, 0.62f),
          listOf(180f, 0.75f, 0.62f),
          listOf(360f, 0.75f, 0.62f),
        ),
      )
    }
  }
}
