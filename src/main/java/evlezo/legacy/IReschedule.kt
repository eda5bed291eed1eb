/*
 * Pairs a list of record log items with an optional single item.
 */
package evlezo.legacy

data class IReschedule(
    val collections: List<RecordLogItem>,
    val reschedule_item: RecordLogItem?,
)
