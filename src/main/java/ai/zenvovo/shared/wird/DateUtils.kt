package ai.zenvovo.shared.wird

import kotlinx.datetime.LocalDate

/**
 * Returns date as a string 'yyyy-MM-DD' according to local timezone.
 * @param {Number} date - Milliseconds since epoch.
 */
fun getStringifiedDate(date: Long) = date.asInstant().toLocalDateHere().toString()

/**
 * Given a string yyyy-mm-dd returns a corresponding LocalDate
 * @param {String} date - Stringified date in 'yyyy-mm-dd' format according to local timezone.
 */
fun getLocalDateFromString(date: String): LocalDate {
    // Throws when there are fewer than three parts or a part is not numeric; parts after the third
    // are ignored.
    val dateArray = date.split('-')
    // LocalDate throws on an out-of-range month or day.
    return LocalDate(dateArray[0].toInt(), dateArray[1].toInt(), dateArray[2].toInt())
}
