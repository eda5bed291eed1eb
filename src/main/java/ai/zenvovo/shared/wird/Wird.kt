/*
 * Holds one wird as an immutable serializable record that combines its Quran quantity, range and
 * schedule with settings, status flags, timestamps and its iteration and edit history.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

/**
 * Quantity, range and schedule are encoded by the named custom serializers, so changing those
 * classes changes the stored form.
 */
@Serializable
data class Wird(
    val id: String,
    val name: String,
    val action: Action,
    @Serializable(with = QuranQuantitySerializer::class)
    val quantity: QuranQuantity,
    @Serializable(with = QuranRefSerializer::class)
    val range: QuranRef,
    @Serializable(with = ScheduleSerializer::class)
    val schedule: Schedule,
    val settings: WirdSettings,
    val isArchived: Boolean,
    val isDeleted: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val iterations: List<WirdIteration>,
    val editHistory: List<WirdEditHistory>
)
