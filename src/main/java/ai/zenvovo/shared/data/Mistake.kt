/*
 * Describes one mistake within a session: its type, expected and received transcripts, word
 * positions, ayah, state-index and millisecond time ranges, plus creation, update, removal and
 * sync metadata. The nested Adapter groups the SQLDelight column adapters that store MistakeType
 * and position lists as text and the Int fields as Long columns.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import app.cash.sqldelight.ColumnAdapter

public data class Mistake(
  public val id: String,
  public val sessionId: String,
  public val mistakeType: MistakeType,
  public val expectedTranscript: String,
  public val receivedTranscript: String,
  public val positions: List<Position>,
  public val ayah: Int,
  public val correctedUpToWordNumber: Int?,
  public val stateIndexStart: Int,
  public val stateIndexEnd: Int,
  public val startTimeMs: Int,
  public val endTimeMs: Int,
  public val createdAt: Long,
  public val updatedAt: Long,
  public val removedAt: Long?,
  public val createdBy: Long?,
  public val removedBy: Long?,
  public val syncedAt: Long?,
) {
  /**
   * Holds one adapter for each column whose stored form differs from its Kotlin type; plain String
   * and Long fields need none, so they have no entry here.
   */
  public class Adapter(
    public val mistakeTypeAdapter: ColumnAdapter<MistakeType, String>,
    public val positionsAdapter: ColumnAdapter<List<Position>, String>,
    public val ayahAdapter: ColumnAdapter<Int, Long>,
    public val correctedUpToWordNumberAdapter: ColumnAdapter<Int, Long>,
    public val stateIndexStartAdapter: ColumnAdapter<Int, Long>,
    public val stateIndexEndAdapter: ColumnAdapter<Int, Long>,
    public val startTimeMsAdapter: ColumnAdapter<Int, Long>,
    public val endTimeMsAdapter: ColumnAdapter<Int, Long>,
  )
}
