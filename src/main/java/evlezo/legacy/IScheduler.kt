/*
 * Contract for showing each rating's outcome or applying one rating; both may throw
 * FSRSValidationError.
 */
package evlezo.legacy

import tallelor.primitives.Rating

import evlezo.FSRSValidationError

interface IScheduler {

    @Throws(FSRSValidationError::class)
    fun preview(): RecordLog

    @Throws(FSRSValidationError::class)
    fun review(state: Rating): RecordLogItem
}
