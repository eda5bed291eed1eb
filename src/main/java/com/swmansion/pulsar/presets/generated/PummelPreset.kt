/*
 * Defines the Pummel haptic preset as a fixed pattern handed to Player: two point curves plus a
 * list of three-value entries. The first curve jumps to 0.90 within four units, then alternates
 * between lower values and higher peaks, the highest being 1.00 at 250, and falls to 0.00 at 450.
 * The second curve spans the same 0 to 450 range and eases from 0.85 to 0.82.
 */
package com.swmansion.pulsar.presets.generated

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.presets.Player
import com.swmansion.pulsar.types.PatternData
import com.swmansion.pulsar.types.Preset
import com.swmansion.pulsar.types.PresetWithName

/**
 * Entries fall at 0, 70, 130, 190 and 250. From 70 onward these are times where the first curve
 * has a point, and the peak entry at 250 carries 1.00.
 */
class PummelPreset(haptics: Pulsar) : Player(
    haptics,
    PatternData(
        listOf(
            listOf(
                listOf(0.0f, 0.0f),
                listOf(4.0f, 0.90f),
                listOf(45.0f, 0.60f),
                listOf(70.0f, 0.78f),
                listOf(100.0f, 0.55f),
                listOf(130.0f, 0.92f),
                listOf(165.0f, 0.65f),
                listOf(190.0f, 0.82f),
                listOf(230.0f, 0.70f),
                listOf(250.0f, 1.00f),
                listOf(320.0f, 0.40f),
                listOf(450.0f, 0.00f)
            ),
            listOf(
                listOf(0.0f,   0.85f),
                listOf(450.0f, 0.82f)
            )
        ),
        listOf(
            listOf(0.0f,   0.90f, 0.85f),
            listOf(70.0f,  0.75f, 0.82f),
            listOf(130.0f, 0.95f, 0.87f),
            listOf(190.0f, 0.80f, 0.83f),
            listOf(250.0f, 1.00f, 0.88f)
        )
    )
), Preset {
    /**
     * A companion object lets the name be read from the class itself, with no Player instance.
     */
    companion object : PresetWithName {
        override val name: String = "Pummel"
    }
}
