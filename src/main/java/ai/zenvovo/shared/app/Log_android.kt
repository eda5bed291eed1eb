package ai.zenvovo.shared.app

fun setGlobalExceptionHandler(eventEmitter: SharedEventEmitter?) {
    // Store the original handler (usually the Android default handler)
    val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    // Wraps the previous handler so the event goes out first and default crash handling still
    // runs.
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
        // Log the crash before passing it back to the OS
        try {
            // Send failures are caught so they never replace the original crash.
            eventEmitter?.sendEvent("DEBUG_MSG", "[Fatal] La ilaha illa Allah. Native error on [${thread.name}] ${throwable.getAllMessages()}\n${throwable.stackTraceToString()}")
        } catch (e: Exception) {
            println("Failed to log exception: $e")
        }
        // Call the original handler to ensure the app still crashes/reports correctly
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
