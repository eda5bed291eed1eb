package fsrslegacy

interface FSRSParameters {
    val request_retention: Double
    val maximum_interval: Int
    val w: List<Double>
    val enable_fuzz: Boolean
    val enable_short_term: Boolean
}

private data class GeneratedParameters(
    override val request_retention: Double,
    override val maximum_interval: Int,
    override val w: List<Double>,
    override val enable_fuzz: Boolean,
    override val enable_short_term: Boolean,
) : FSRSParameters

/**
 * Fixes the given settings for a scheduler. FSRS-4.5 reads the first 17 weights; the longer lists
 * of later versions start with them.
 */
fun generatorParameters(props: FSRSParameters): FSRSParameters {
    if (props.w.size < 17) {
        throw IllegalArgumentException("FSRS-4.5 needs 17 weights, got ${props.w.size}")
    }
    return GeneratedParameters(
        request_retention = props.request_retention,
        maximum_interval = props.maximum_interval,
        w = props.w.take(17),
        enable_fuzz = props.enable_fuzz,
        enable_short_term = props.enable_short_term,
    )
}
