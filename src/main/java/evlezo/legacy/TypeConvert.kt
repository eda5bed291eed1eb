/*
 * Normalises loosely typed input into the scheduling types. rating and state accept the enum
 * itself, a case-insensitive name, or a number matched against the enum's value. time accepts an
 * Instant, epoch milliseconds or a date string, and any input that cannot be matched throws
 * FSRSValidationError. card and review_log return copy() results.
 */
package evlezo.legacy

import kotlin.math.abs
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant
import tallelor.primitives.Rating
import tallelor.primitives.State
import evlezo.FSRSValidationError

class TypeConvert {
  companion object {
    fun card(card: Card): Card {
      return card.copy()
    }

    fun rating(value: Any?): Rating {
      if (value is Rating) {
        return value
      }

      if (value is String) {
        // Lowercases the text and then uppercases its first character, so "MANUAL" and "manual"
        // both become "Manual".
        val normalized = value.lowercase().replaceFirstChar { it.uppercaseChar() }
        return Rating.entries.firstOrNull { it.name == normalized }
          ?: throw FSRSValidationError("Invalid rating:[${value}]")
      }

      if (value is Number) {
        // Compares both sides as Double, so 1, 1L and 1.0 all match the same entry.
        return Rating.entries.firstOrNull { it.value.toDouble() == value.toDouble() }
          ?: throw FSRSValidationError("Invalid rating:[${value}]")
      }

      throw FSRSValidationError("Invalid rating:[${value ?: "null"}]")
    }

    fun state(value: Any?): State {
      if (value is State) {
        return value
      }

      if (value is String) {
        val normalized = value.lowercase().replaceFirstChar { it.uppercaseChar() }
        return State.entries.firstOrNull { it.name == normalized }
          ?: throw FSRSValidationError("Invalid state:[${value}]")
      }

      if (value is Number) {
        return State.entries.firstOrNull { it.value.toDouble() == value.toDouble() }
          ?: throw FSRSValidationError("Invalid state:[${value}]")
      }

      throw FSRSValidationError("Invalid state:[${value ?: "null"}]")
    }

    fun time(value: Any?): Instant {
      if (value is Instant) {
        return value
      }

      if (value is Number) {
        val epoch = value.toDouble()
        // NaN, infinities and magnitudes over 8.64e15 milliseconds are rejected before conversion.
        if (!epoch.isFinite() || abs(epoch) > 8.64e15) {
          throw FSRSValidationError("Invalid date:[${value}]")
        }
        // toLong drops any fraction toward zero, so 1500.9 becomes 1500 ms.
        return Instant.fromEpochMilliseconds(epoch.toLong())
      }

      if (value is String) {
        return parseDateString(value) ?: throw FSRSValidationError("Invalid date:[${value}]")
      }

      throw FSRSValidationError("Invalid date:[${value ?: "null"}]")
    }

    fun review_log(log: ReviewLog): ReviewLog {
      return log.copy()
    }

    /**
     * Tries three formats in turn and returns null only when all of them fail.
     */
    private fun parseDateString(value: String): Instant? {
      try {
        return Instant.parse(value)
      } catch (_: Exception) {
      }

      try {
        // Space-separated local date-times become ISO form such as "yyyy-MM-ddTHH:mm:ss" and are
        // read in the system default zone.
        return LocalDateTime.parse(value.replace(' ', 'T'))
          .toInstant(TimeZone.currentSystemDefault())
      } catch (_: Exception) {
      }

      try {
        // A bare date falls back to midnight UTC, unlike the local date-time branch.
        return LocalDate.parse(value).atStartOfDayIn(TimeZone.UTC)
      } catch (_: Exception) {
        return null
      }
    }
  }
}
