/*
 * Picks the close message: the raw error text when there is no reason, connection refused for a
 * protocol-error close, otherwise the reason's message.
 */
package ai.zenvovo.shared.mic

import io.ktor.websocket.CloseReason

internal fun getCloseMessage(e: Throwable, reason: CloseReason?): String {
    return when {
        reason == null -> "${MicStreamException.SOCKET_CONNECT_ERROR}: $e"
        reason.code == CloseReason.Codes.PROTOCOL_ERROR.code ->
            MicStreamException.SOCKET_ERROR_CONNECTION_REFUSED
        else -> "${MicStreamException.SOCKET_CONNECT_ERROR}: ${reason.message}"
    }
}
