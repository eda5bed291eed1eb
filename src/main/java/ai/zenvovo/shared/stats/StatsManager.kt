package ai.zenvovo.shared.stats

/**
 * File-private, so only code in StatsManager.kt can read this version.
 */
private const val STATS_VERSION = 1L
