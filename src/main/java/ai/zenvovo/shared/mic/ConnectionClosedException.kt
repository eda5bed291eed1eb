/*
 * Streaming error whose message comes from a socket close reason.
 */
package ai.zenvovo.shared.mic

import io.ktor.websocket.CloseReason

internal class ConnectionClosedException(e: Throwable, reason: CloseReason?) :
    MicStreamException(getCloseMessage(e, reason))
