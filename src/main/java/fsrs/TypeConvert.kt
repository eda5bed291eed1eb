/*
 * Converts loosely typed values into Rating, State and Instant, and copies Card and ReviewLog
 * values. Each converter returns a value of the target type unchanged, parses a String or a
 * Number, and throws FSRSValidationError on anything else, including null, or on a value that
 * matches nothing. Date strings go through parseDateString, which tries three formats in turn and
 * gives null only when all of them fail.
 */
package fsrs

import ai.zenvovo.shared.wird.curTZ
import java.util.Locale
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant

class TypeConvert {
    companion object {
        fun card(card: Card): Card = card.copy()

        /**
         * Strings match by enum name, ignoring case: "gOOD" becomes "GOOD" after the first step
         * and "Good" after the second. Numbers are compared with Rating.value after toInt(), which
         * truncates, so 3.7 is looked up as 3.
         */
        fun rating(value: Any?): Rating {
            return when (value) {
                is Rating -> value
                is String -> {
                    val capitalized = value.replaceFirstChar { it.uppercaseChar() }
                    val normalized = capitalized.take(1) + capitalized.drop(1).lowercase(Locale.ROOT)
                    Rating.entries.find { it.name == normalized }
                        ?: throw FSRSValidationError("Invalid rating:[$value]")
                }
                is Number -> Rating.entries.find { it.value == value.toInt() }
                    ?: throw FSRSValidationError("Invalid rating:[$value]")
                else -> throw FSRSValidationError("Invalid rating:[$value]")
            }
        }

        /**
         * Works the same way as rating, against State names and State.value.
         */
        fun state(value: Any?): State {
            return when (value) {
                is State -> value
                is String -> {
                    val capitalized = value.replaceFirstChar { it.uppercaseChar() }
                    val normalized = capitalized.take(1) + capitalized.drop(1).lowercase(Locale.ROOT)
                    State.entries.find { it.name == normalized }
                        ?: throw FSRSValidationError("Invalid state:[$value]")
                }
                is Number -> State.entries.find { it.value == value.toInt() }
                    ?: throw FSRSValidationError("Invalid state:[$value]")
                else -> throw FSRSValidationError("Invalid state:[$value]")
            }
        }

        /**
         * A Number is read as milliseconds since the Unix epoch, and toLong() drops any fraction.
         */
        fun time(value: Any?): Instant {
            return when (value) {
                is Instant -> value
                is Number -> Instant.fromEpochMilliseconds(value.toLong())
                is String -> parseDateString(value)
                    ?: throw FSRSValidationError("Invalid date:[$value]")
                else -> throw FSRSValidationError("Invalid date:[$value]")
            }
        }

        fun review_log(log: ReviewLog): ReviewLog {
            return log.copy()
        }

        /**
         * The order matters. A string with an offset is taken as an exact instant. A local
         * date-time, which may have a space between date and time, is placed in the curTZ() zone.
         * A bare date falls back to midnight UTC, not curTZ().
         */
        private fun parseDateString(value: String): Instant? {
            // Try ISO-8601 instant first
            return try {
                Instant.parse(value)
            } catch (_: Exception) {
                null
            } ?: try {
                // Try LocalDateTime — treat as the app's current timezone
                LocalDateTime.parse(value.replace(' ', 'T'))
                    .toInstant(curTZ())
            } catch (_: Exception) {
                null
            } ?: try {
                // Try LocalDate, at the start of the day in UTC
                LocalDate.parse(value)
                    .atStartOfDayIn(TimeZone.UTC)
            } catch (_: Exception) {
                null
            }
        }
    }
}
