// Stand-in for the Pulsar haptics library's marker for a built-in preset.
package com.swmansion.pulsar.types

interface Preset
