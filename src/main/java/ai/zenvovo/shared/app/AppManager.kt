package ai.zenvovo.shared.app

/**
 * Event names used with sendEvent and addEventListener.
 */
const val MISTAKES_UPDATED = "MISTAKES_UPDATED"
const val SESSIONS_UPDATED = "SESSIONS_UPDATED"
const val SPOT_TESTS_UPDATED = "SPOT_TESTS_UPDATED"
const val WIRDS_UPDATED = "WIRDS_UPDATED"
const val DEBUG_MSG = "DEBUG_MSG"
