/*
 * Base exception for microphone streaming failures, with string codes used as messages. Messages
 * of the subclasses begin with one of these codes, sometimes followed by a colon and detail.
 */
package ai.zenvovo.shared.mic

/** Base exception class for microphone streaming errors. */
open class MicStreamException(override val message: String) : Exception(message) {
    companion object {
        const val AUDIO_RECORD_INITIALIZATION_ERROR = "AUDIO_RECORD_INITIALIZATION_ERROR"
        const val SOCKET_ERROR_STARTING_STREAM = "SOCKET_ERROR_STARTING_STREAM"
        const val SOCKET_ERROR_SENDING_DATA = "SOCKET_ERROR_SENDING_DATA"

        // Websocket errors
        const val INVALID_SOCKET_CONFIGURATION = "INVALID_SOCKET_CONFIGURATION"
        /**
         * getCloseMessage adds a colon and the error or reason text after this code.
         */
        const val SOCKET_CONNECT_ERROR = "SOCKET_CONNECT_ERROR"
        const val SOCKET_ERROR_CONNECTION_REFUSED = "SOCKET_ERROR_CONNECTION_REFUSED"
        const val SOCKET_ERROR_ENDING_STREAM = "SOCKET_ERROR_ENDING_STREAM"
        const val SOCKET_ERROR_SENDING_MESSAGE = "SOCKET_ERROR_SENDING_MESSAGE"

        const val START_STREAMING_ERROR = "START_STREAMING_ERROR"
    }
}
