package ai.zenvovo.shared.srs

import kotlinx.serialization.Serializable

/**
 * One recorded mismatch of a single [field] for the entry identified by [key],
 * holding the old and new values as strings.
 */
@Serializable
public data class SrsMismatchSample(
    /**
     * Key of the entry this record describes.
     */
    public val key: String,
    /**
     * Name of the mismatching field.
     */
    public val field: String,
    /**
     * Old value of the field, or `null` when absent.
     */
    public val oldValue: String?,
    /**
     * New value of the field, or `null` when absent.
     */
    public val newValue: String?,
    /**
     * Optional numeric difference between the two values; omitted from the
     * encoded form when `null`.
     */
    public val delta: Double? = null,
)
