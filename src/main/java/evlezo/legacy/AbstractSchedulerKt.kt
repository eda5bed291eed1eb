/*
 * Builds an FSRSState from a card's stability and difficulty.
 */
package evlezo.legacy

import evlezo.kit.FSRSState

fun Card.memoryState(): FSRSState =
    FSRSState(
        stability = stability,
        difficulty = difficulty
    )
