// Stand-in for the Pulsar haptics library's device handle (it drives the phone's vibrator, which
// isn't rebuilt): the presets only take it and hand it to Player.
package com.swmansion.pulsar

class Pulsar
