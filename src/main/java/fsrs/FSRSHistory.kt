/*
 * Lets the fsrs package use the legacy FSRSHistory under this name.
 */
package fsrs

typealias FSRSHistory = evlezo.legacy.FSRSHistory
