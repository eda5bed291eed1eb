@file:JvmName("SrsFsrs7WeightsKt")

package ai.zenvovo.shared.srs

/**
 * Default FSRS-7 weights used by the app.
 */
val FSRS7_APP_WEIGHTS: List<Double> =
    listOf(
        0.5845, 0.9883, 2.2256, 2.4021, 6.1812, 0.4992, 3.7579, 1.5625, 0.0352,
        0.4538, 0.6696, 1.0000, 0.5043, 0.6065, 1.0000, 1.3282, 0.6638, 3.8710,
        0.4418, 0.0065, 1.8559, 0.6022, 1.1984, 0.1637, 0.5270, 0.2485, 0.9381,
        0.1603, 0.7102, 0.1099, 0.5108, 0.3392, 0.5987, 0.2731,
    )
