/*
 * Turns one result row into a SelectRecitationSessionsOldestFirstWithMistakes, with the row given
 * either as 37 typed arguments or as an untyped array. The array version checks the count, casts
 * each index to the matching parameter type and calls the typed version, which forwards all values
 * to the constructor in order. Slots 22 and 23 carry fromAyahKey and toAyahKey, and positions, the
 * six counts and the six values follow at 24 to 36. The object keeps no state between calls.
 */
package ai.zenvovo.shared.data

import ai.zenvovo.shared.wird.MistakeType
import ai.zenvovo.shared.wird.Position
import ai.zenvovo.shared.wird.RecitationMode
import ai.zenvovo.shared.wird.SessionType
import kotlin.jvm.functions.FunctionN

internal object SelectRecitationSessionsOldestFirstWithMistakesMapper : FunctionN<Any> {
    /**
     * Reported arity; it has to equal the 37 typed parameters and the check in the vararg invoke,
     * otherwise callers and the size test disagree.
     */
    override val arity: Int = 37

    /**
     * Performs no conversion or validation; nullability rules come only from the declared types,
     * so title may be null while date may not.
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
        fromAyahKey: String?,
        toAyahKey: String?,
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
        value6: Long?,
    ): SelectRecitationSessionsOldestFirstWithMistakes =
        SelectRecitationSessionsOldestFirstWithMistakes(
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
            fromAyahKey,
            toAyahKey,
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
            value6,
        )

    /**
     * Slots 3 to 6 and 8 widen any Number with toLong; slots 10 to 13 narrow with toInt, so 2L
     * gives 2, and a Long above Int.MAX_VALUE keeps only its low 32 bits. Nullable Int? and Long?
     * slots are exact casts, letting null through but rejecting a differently boxed number.
     */
    override fun invoke(vararg args: Any?): SelectRecitationSessionsOldestFirstWithMistakes {
        // Any other length throws IllegalArgumentException before indexing, so a short array
        // cannot cause an index error and a long one cannot have values ignored.
        if (args.size != 37) {
            throw IllegalArgumentException("Expected 37 arguments")
        }

        // Covers the unchecked List<Position>? cast at slot 24, where only the List type survives
        // erasure.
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
            args[22] as String?,
            args[23] as String?,
            args[24] as List<Position>?,
            args[25] as Int?,
            args[26] as Int?,
            args[27] as Int?,
            args[28] as Int?,
            args[29] as Int?,
            args[30] as Int?,
            args[31] as Long?,
            args[32] as Long?,
            args[33] as Long?,
            args[34] as Long?,
            args[35] as Long?,
            args[36] as Long?,
        )
    }
}
