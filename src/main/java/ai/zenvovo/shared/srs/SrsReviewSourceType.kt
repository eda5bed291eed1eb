/*
 * Names the origins a review can come from, as plain string constants.
 */
package ai.zenvovo.shared.srs

object SrsReviewSourceType {
    const val SESSION_PAGE_REVIEW = "SESSION_PAGE_REVIEW"
    const val MANUAL_REMEMORIZE = "MANUAL_REMEMORIZE"
    const val MIGRATION_REBUILD = "MIGRATION_REBUILD"
}
