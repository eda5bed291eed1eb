package fsrs

/**
 * The outcome of each of the four grades for one card at one time.
 */
data class RecordLog(
    val again: RecordLogItem,
    val hard: RecordLogItem,
    val good: RecordLogItem,
    val easy: RecordLogItem,
) {
    operator fun get(grade: Rating): RecordLogItem = when (grade) {
        Rating.Again -> again
        Rating.Hard -> hard
        Rating.Good -> good
        Rating.Easy -> easy
        Rating.Manual -> throw FSRSValidationError("Invalid grade \"${grade.name}\"")
    }
}
