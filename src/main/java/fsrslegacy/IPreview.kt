package fsrslegacy

/**
 * The outcome of each of the four grades, by grade.
 */
class IPreview(items: Map<Rating, RecordLogItem>) : Map<Rating, RecordLogItem> by items
