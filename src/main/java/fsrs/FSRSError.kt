/*
 * Lets the fsrs package use evlezo's FSRSError under the same name.
 */
package fsrs

typealias FSRSError = evlezo.FSRSError
