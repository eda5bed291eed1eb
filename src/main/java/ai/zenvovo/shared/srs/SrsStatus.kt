package ai.zenvovo.shared.srs

/**
 * Status values for SRS state tracking.
 */
object SrsStatus {
    /**
     * Only VALID lets isSrsStateValid return true.
     */
    const val VALID = "VALID"
    const val STALE = "STALE"
    const val REBUILDING = "REBUILDING"
    const val FAILED = "FAILED"
}
