/*
 * Wraps a nullable updated_at in SelectLatestSyncedUpdatedAt, keeping null as null.
 */
package ai.zenvovo.shared.data

internal object SelectLatestSyncedUpdatedAtFactory : Function1<Long?, SelectLatestSyncedUpdatedAt> {
  override operator fun invoke(updated_at: Long?) = SelectLatestSyncedUpdatedAt(updated_at)
}
