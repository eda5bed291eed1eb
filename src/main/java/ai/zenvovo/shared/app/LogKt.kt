/*
 * Helpers that tag Loggable log calls with the receiver's class name and join the messages of an
 * exception's cause chain.
 */
package ai.zenvovo.shared.app

fun <T : Loggable> T.d(message: () -> String) {
    this.d(null, message)
}

fun <T : Loggable> T.d(e: Exception?, message: () -> String) {
    Log.d(this::class.simpleName ?: "", message(), e)
}

fun Throwable.getAllMessages(): String {
    // Walks the cause chain and skips null messages, so an error "a" caused by "b" yields "a ->
    // b".
    return generateSequence(this) { it.cause }
        .mapNotNull { it.message }
        .joinToString(" -> ")
}
