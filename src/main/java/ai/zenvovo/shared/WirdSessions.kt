/*
 * Maps one flat row of 19 session columns to a Session alone by forwarding them unchanged to
 * mapSession. It takes no mistake, note or extra columns.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.Session
import ai.zenvovo.shared.wird.SessionType

public object WirdSessions {
    /**
     * The arguments are positional, so this order must match mapSession. The adjacent Long
     * timestamps and Int page and ayah bounds would still compile if swapped.
     */
    public operator fun invoke(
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
    ): Session = mapSession(id,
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
        paused_at,)
}
