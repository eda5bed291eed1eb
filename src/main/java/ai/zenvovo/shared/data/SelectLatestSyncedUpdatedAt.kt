/*
 * Wraps one nullable Long in a data class with value-based equality.
 */
package ai.zenvovo.shared.data

data class SelectLatestSyncedUpdatedAt(
	val MAX: Long?
)
