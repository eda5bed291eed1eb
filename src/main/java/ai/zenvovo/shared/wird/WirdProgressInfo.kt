/*
 * Serializable record of one wird's progress: fractional completed and due page counts plus its
 * sessions.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
data class WirdProgressInfo(
  val wirdId: String,
  val wirdName: String,
  val action: Action,
  val pagesCompleted: Double,
  val pagesDue: Double,
  val progressSessions: List<WirdSession>)
