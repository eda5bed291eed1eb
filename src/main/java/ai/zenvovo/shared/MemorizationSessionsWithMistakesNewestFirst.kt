/*
 * Turns one flat row of session columns and nullable mistake columns into a session paired with an
 * optional mistake. It does this by passing all 34 arguments, unchanged, to
 * mapSessionWithMistakesWithoutText. Nothing is checked, converted or reordered here, so the
 * mapping rules live in that function.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.RecitationSessionMistake
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType

/**
 * As an object with an invoke operator it holds no state and is called like a function, e.g.
 * MemorizationSessionsWithMistakesNewestFirst(id, remote_id, ...).
 */
object MemorizationSessionsWithMistakesNewestFirst {
  /**
   * Arguments go by position, so this list must keep the callee's order. Many neighbours share a
   * type (the Long timestamps, the Int page and ayah bounds), so a swap among them still compiles
   * but maps the wrong values.
   */
  operator fun invoke(
    id: String,
    remote_id: String?,
    session_type: SessionType,
    created_at: Long,
    started_at: Long,
    ended_at: Long,
    updated_at: Long,
    title: String,
    duration_millis: Long,
    synced: Boolean?,
    page_start: Int,
    page_end: Int,
    ayah_start: Int,
    ayah_end: Int,
    score: Int?,
    is_deleted: Boolean,
    recitation_mode: RecitationMode?,
    is_paused: Boolean?,
    paused_at: Long?,
    note: String?,
    extra: String?,
    mistake_type: MistakeType?,
    positions: List<Position>?,
    mistake_surah: Int?,
    mistake_ayah: Int?,
    mistake_word_index: Int?,
    mistake_line_index: Int?,
    mistake_count: Int?,
    mistake_score: Int?,
    last_synced_at: Long?,
    deleted_at: Long?,
    synced_at: Long?,
    recorded_at: Long?,
    reviewed_at: Long?,
  ): Pair<Session, RecitationSessionMistake?> = mapSessionWithMistakesWithoutText(
      id,
      remote_id,
      session_type,
      created_at,
      started_at,
      ended_at,
      updated_at,
      title,
      duration_millis,
      synced,
      page_start,
      page_end,
      ayah_start,
      ayah_end,
      score,
      is_deleted,
      recitation_mode,
      is_paused,
      paused_at,
      note,
      extra,
      mistake_type,
      positions,
      mistake_surah,
      mistake_ayah,
      mistake_word_index,
      mistake_line_index,
      mistake_count,
      mistake_score,
      last_synced_at,
      deleted_at,
      synced_at,
      recorded_at,
      reviewed_at,
    )
}
