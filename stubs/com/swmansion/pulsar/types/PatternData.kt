// Stand-in for the Pulsar haptics library's pattern: the continuous curves (intensity, sharpness;
// each a list of [time, value] points) and the transients ([time, intensity, sharpness]).
package com.swmansion.pulsar.types

data class PatternData(
    val continuous: List<List<List<Float>>>,
    val transient: List<List<Float>>,
)
