/*
 * Builds seed strategies that cast the given scheduler to AbstractScheduler and derive a seed
 * string from its state or from a named card property.
 */
package fsrs.strategies

import fsrs.AbstractScheduler

fun DefaultInitSeedStrategy(): TSeedStrategy = TSeedStrategy { scheduler ->
    (scheduler as AbstractScheduler).run {
        val now = reviewTime
        val input =
                "${now.toEpochMilliseconds()}_${currentReps}_${currentDifficulty * currentStability}"
        input
    }
}

fun GenSeedStrategyWithCardId(cardIdField: Any): TSeedStrategy = TSeedStrategy { scheduler ->
    (scheduler as AbstractScheduler).run {
        val scope = getCurrentProperty(cardIdField.toString()) ?: 0
        val offset = currentReps

        // Id 42 with 3 reps gives "45" and id "abc" gives "abc3"; a missing property becomes 0, so
        // "3".
        val seed = when (scope) {
            is Number -> scope.toLong() + offset
            is String -> "$scope$offset"
            else -> offset
        }
        seed.toString()
    }
}
