/*
 * Declares an empty interface; implementing it adds no members.
 */
package ai.zenvovo.shared.app

interface Loggable
