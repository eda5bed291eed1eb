// Stand-in for the Pulsar haptics library's named preset (what a preset's companion implements).
package com.swmansion.pulsar.types

interface PresetWithName {
    val name: String
}
