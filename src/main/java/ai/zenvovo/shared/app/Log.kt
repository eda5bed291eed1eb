/*
 * Prints debug messages and, once setEmitter has run, also forwards them as DEBUG_MSG events;
 * nothing happens unless isDebug() is true.
 */
package ai.zenvovo.shared.app

import ai.zenvovo.shared.isDebug

object Log {
    private var eventEmitter: SharedEventEmitter? = null

    fun setEmitter(emitter: SharedEventEmitter) {
        eventEmitter = emitter
        // Uncaught exceptions are also routed to the emitter, but only while debugging.
        if (isDebug()) setGlobalExceptionHandler(emitter)
    }

    fun d(tag: String, message: String, e: Exception? = null) {
        if (isDebug()) {
            println("[KMP-Native] $tag: $message ${e?.stackTraceToString()}")
            eventEmitter?.sendEvent("DEBUG_MSG", "[$tag] $message${if (e == null) "" else "\n" + e.stackTraceToString()}")
        }
    }
}
