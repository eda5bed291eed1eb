package evlezo.models.fsrs7

/** Result of evaluating the forgetting curve. */
data class FSRS7Curve(
    val retrievability: Double,
    val derivative: Double,
    val fast: Double,
    val slow: Double,
    val fastWeight: Double,
    val slowWeight: Double,
    val total: Double,
)
