/*
 * Wraps a nullable updated_at in the session package's SelectLatestUpdatedAt, keeping null.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.data.session.SelectLatestUpdatedAt

internal object SelectLatestUpdatedAtFactory : Function1<Long?, SelectLatestUpdatedAt> {
  override operator fun invoke(updated_at: Long?) = SelectLatestUpdatedAt(updated_at)
}
