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

class PeckPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "Peck"

    override val name: String
      get() = NAME

    private fun buildPattern(): PatternData {
      // The first curve reaches 0.55 at 4 and is back at 0 by 28. The one three-number entry, at
      // 0, reuses that 0.55 and the second curve's starting 0.58.
      return PatternData(
      listOf(
          listOf(
            listOf(0f, 0f),
            listOf(4f, 0.55f),
            listOf(28f, 0f),
          ),
          listOf(
            listOf(0f, 0.58f),
            listOf(28f, 0.56f),
          ),
        ),
        listOf(
          listOf(0f, 0.55f, 0.58f),
        ),
      )
    }
  }
}
