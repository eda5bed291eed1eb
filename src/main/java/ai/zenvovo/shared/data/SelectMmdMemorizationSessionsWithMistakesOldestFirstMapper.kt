/*
 * Creates a SelectMmdMemorizationSessionsWithMistakesOldestFirst from a row of 34 values given
 * either as typed arguments or as an untyped array. The array route checks the count, casts each
 * element to its parameter type by position and calls the typed route, which calls the constructor
 * with the values in unchanged order. The row has no fromAyahKey, toAyahKey or value6, so
 * positions is at index 22 and the trailing count and value columns follow at 23 to 33.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import kotlin.jvm.functions.FunctionN

internal object SelectMmdMemorizationSessionsWithMistakesOldestFirstMapper : FunctionN<Any> {
    /**
     * Must agree with the 34 typed parameters and with the length check in the vararg invoke, or
     * callers relying on it will pass a different number of values.
     */
    override val arity: Int = 34

    /**
     * Forwards by position only, so the constructor's parameter order must match this list
     * exactly; same-typed neighbours like count1 and count2 would swap without a compile error.
     */
    public operator fun invoke(
        id: String,
        title: String?,
        sessionType: SessionType,
        createdAt: Long,
        startedAt: Long,
        endedAt: Long,
        updatedAt: Long,
        date: String,
        durationMs: Long,
        synced: Boolean?,
        startSurah: Int,
        startAyah: Int,
        endSurah: Int,
        endAyah: Int,
        goal: Int?,
        isDeleted: Boolean,
        mode: RecitationMode?,
        isArchived: Boolean?,
        deletedAt: Long?,
        notes: String?,
        ownerId: String?,
        mistakeType: MistakeType?,
        positions: List<Position>?,
        count1: Int?,
        count2: Int?,
        count3: Int?,
        count4: Int?,
        count5: Int?,
        count6: Int?,
        value1: Long?,
        value2: Long?,
        value3: Long?,
        value4: Long?,
        value5: Long?,
    ): SelectMmdMemorizationSessionsWithMistakesOldestFirst =
        SelectMmdMemorizationSessionsWithMistakesOldestFirst(
            id,
            title,
            sessionType,
            createdAt,
            startedAt,
            endedAt,
            updatedAt,
            date,
            durationMs,
            synced,
            startSurah,
            startAyah,
            endSurah,
            endAyah,
            goal,
            isDeleted,
            mode,
            isArchived,
            deletedAt,
            notes,
            ownerId,
            mistakeType,
            positions,
            count1,
            count2,
            count3,
            count4,
            count5,
            count6,
            value1,
            value2,
            value3,
            value4,
            value5,
        )

    /**
     * Number-typed slots convert rather than cast: slots 3 to 6 and 8 via toLong, 10 to 13 via
     * toInt, so a Long 114 at slot 12 gives 114. Nullable Int? and Long? slots from 14 on are
     * plain casts, so they accept only the exact boxed type or null.
     */
    override fun invoke(vararg args: Any?): SelectMmdMemorizationSessionsWithMistakesOldestFirst {
        // Validates the length first, so an array of the wrong size never reaches the indexed
        // casts below.
        if (args.size != 34) {
            throw IllegalArgumentException("Expected 34 arguments")
        }

        // Required for the List<Position>? cast at slot 22; generic element types are erased, so
        // only the List type is checked.
        @Suppress("UNCHECKED_CAST")
        return invoke(
            args[0] as String,
            args[1] as String?,
            args[2] as SessionType,
            (args[3] as Number).toLong(),
            (args[4] as Number).toLong(),
            (args[5] as Number).toLong(),
            (args[6] as Number).toLong(),
            args[7] as String,
            (args[8] as Number).toLong(),
            args[9] as Boolean?,
            (args[10] as Number).toInt(),
            (args[11] as Number).toInt(),
            (args[12] as Number).toInt(),
            (args[13] as Number).toInt(),
            args[14] as Int?,
            args[15] as Boolean,
            args[16] as RecitationMode?,
            args[17] as Boolean?,
            args[18] as Long?,
            args[19] as String?,
            args[20] as String?,
            args[21] as MistakeType?,
            args[22] as List<Position>?,
            args[23] as Int?,
            args[24] as Int?,
            args[25] as Int?,
            args[26] as Int?,
            args[27] as Int?,
            args[28] as Int?,
            args[29] as Long?,
            args[30] as Long?,
            args[31] as Long?,
            args[32] as Long?,
            args[33] as Long?,
        )
    }
}
