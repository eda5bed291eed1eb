/*
 * Builds a two-tap pattern and passes it to Player, and the companion object supplies the name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class PipPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "Pip"

    override val name: String
      get() = NAME

    private fun buildPattern(): PatternData {
      // The first curve reaches 0.32 at 5 and is back at 0 by 40, then reaches 0.22 at 60 and is
      // back at 0 by 100. The entries at 0 and 60 use 0.35 and 0.25, slightly above those peaks,
      // with 0.65 and 0.7 matching the second curve's endpoints.
      return PatternData(
      listOf(
          listOf(
            listOf(0f, 0f),
            listOf(5f, 0.32f),
            listOf(40f, 0f),
            listOf(60f, 0.22f),
            listOf(100f, 0f),
          ),
          listOf(
            listOf(0f, 0.65f),
            listOf(100f, 0.7f),
          ),
        ),
        listOf(
          listOf(0f, 0.35f, 0.65f),
          listOf(60f, 0.25f, 0.7f),
        ),
      )
    }
  }
}
