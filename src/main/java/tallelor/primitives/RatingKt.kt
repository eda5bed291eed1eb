/*
 * Lists every rating and the four grades, and defines schemas that pass a Rating through as a
 * value or report an issue otherwise.
 */
@file:JvmName("RatingKt")

package tallelor.primitives

import tallelor.schema.SRSSchema
import tallelor.schema.defineSchema
import tallelor.schema.issues
import tallelor.schema.value

val ratings: List<Rating> = listOf(Rating.Manual, Rating.Again, Rating.Hard, Rating.Good, Rating.Easy)
/**
 * Grades are the ratings without Manual, in the same order as ratings.
 */
val grades: List<Rating> = listOf(Rating.Again, Rating.Hard, Rating.Good, Rating.Easy)
val ratingSchema: SRSSchema<Rating> = defineSchema<Rating> { input ->
    if (input is Rating) value(input) else issues("Expected rating")
}
/**
 * Manual fails here as well as any non-Rating input.
 */
val gradeSchema: SRSSchema<Rating> = defineSchema<Rating> { input ->
    if (input is Rating && input != Rating.Manual) value(input) else issues("Expected grade")
}
