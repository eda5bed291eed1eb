/*
 * Adds a now value to NextIntervalInput. desiredRetention is never passed, so it stays null.
 */
package tallelor.middleware

import tallelor.primitives.Rating

class ReviewInput(
    card: Map<String, Any>,
    grade: Rating,
    val now: Any,
) : NextIntervalInput(card = card, grade = grade)
