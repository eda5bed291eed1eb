package fsrs.strategies

/**
 * seed strategy type
 * @param scheduler current scheduler
 * @return seed value
 */
fun interface TSeedStrategy {
    /**
     * The scheduler is typed Any; the built-in strategies cast it to AbstractScheduler.
     */
    fun generateSeed(scheduler: Any): String
}
