/*
 * Declares the preview and single-grade review calls that a card scheduler answers.
 */
package fsrs

interface IScheduler {

    @Throws(FSRSValidationError::class)
    fun preview(): RecordLog

    @Throws(FSRSValidationError::class)
    fun review(grade: Rating): RecordLogItem
}
