/*
 * Holds SRS constants in the multifile SrsManagerKt JVM facade class.
 */
@file:JvmName("SrsManagerKt")
@file:JvmMultifileClass

package ai.zenvovo.shared.srs

private const val MILLISECONDS_IN_DAY = 86400000L

const val SRS_DEBUG = "SRS_DEBUG"

private const val MIN_PAGE_COVERAGE = 0.8
