/*
 * Builds a pattern of shrinking swings and passes it to Player, and the companion object supplies
 * the name.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

class PendulumPreset(haptics: Pulsar) : Player(haptics, buildPattern()), Preset {
  companion object : PresetWithName {
    private const val NAME: String = "Pendulum"

    override val name: String
      get() = NAME

    private fun buildPattern(): PatternData {
      // The first curve alternates highs of 0.7, 0.5, 0.3 and 0.15 at 0, 600, 1200 and 1800 with
      // near-zero lows at 300, 900, 1500 and 2100, and ends at 0 at 2400. The three-number entries
      // sit at those low times, with second values falling from 0.12 to 0.02 and a fixed third
      // value of 0.35.
      return PatternData(
      listOf(
          listOf(
            listOf(0f, 0.7f),
            listOf(300f, 0.08f),
            listOf(600f, 0.5f),
            listOf(900f, 0.05f),
            listOf(1200f, 0.3f),
            listOf(1500f, 0.03f),
            listOf(1800f, 0.15f),
            listOf(2100f, 0.01f),
            listOf(2400f, 0f),
          ),
          listOf(
            listOf(0f, 0.42f),
            listOf(2400f, 0.38f),
          ),
        ),
        listOf(
          listOf(300f, 0.12f, 0.35f),
          listOf(900f, 0.08f, 0.35f),
          listOf(1500f, 0.05f, 0.35f),
          listOf(2100f, 0.02f, 0.35f),
        ),
      )
    }
  }
}
