/*
 * Builds one fixed pattern and passes it to Player when constructed, while the companion object
 * supplies the name without needing an instance.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class PassingCarPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "PassingCar"

    override val name: String
      get() = NAME

    /**
     * Kept in the companion because it is called as the superclass constructor argument, before
     * any instance members exist.
     */
    private fun buildPattern(): PatternData {
      // The first curve swells from 0 to its peak of 1 at 450 and fades to 0 by 1100, and the list
      // of three-number entries is empty.
      return PatternData(
      listOf(
          listOf(
            listOf(0f, 0f),
            listOf(80f, 0.1f),
            listOf(200f, 0.35f),
            listOf(350f, 0.75f),
            listOf(450f, 1f),
            listOf(550f, 0.7f),
            listOf(700f, 0.3f),
            listOf(900f, 0.08f),
            listOf(1100f, 0f),
          ),
          listOf(
            listOf(0f, 0.35f),
            listOf(200f, 0.42f),
            listOf(450f, 0.38f),
            listOf(700f, 0.3f),
            listOf(1100f, 0.22f),
          ),
        ),
        listOf(),
      )
    }
  }
}
