// Stand-in for the Pulsar haptics library's pattern player: holds the device handle and the
// pattern a preset builds.
package com.swmansion.pulsar.presets

import com.swmansion.pulsar.Pulsar
import com.swmansion.pulsar.types.PatternData

open class Player(val haptics: Pulsar, val pattern: PatternData)
