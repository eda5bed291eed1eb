/*
 * Keeps one Ktor WebSocket connection, passing each incoming text frame to the constructor
 * callback and letting callers send text or binary frames. connect suspends for the whole
 * connection: it builds a new HttpClient, stores the session, sets isConnected, calls onConnected,
 * then reads frames until the channel ends. The isConnected flag is shared: both send methods skip
 * while it is false, and disconnect clears it before closing. Read failures and server closes with
 * a code other than NORMAL leave connect as ConnectionClosedException carrying the close reason.
 */
package ai.zenvovo.shared.mic

import ai.zenvovo.shared.app.Loggable
import ai.zenvovo.shared.app.d
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.ClosedReceiveChannelException

class WebSocketManager(private val onMessageReceived: (String) -> Unit) : Loggable {
    private var client: HttpClient? = null
    private var webSocketSession: WebSocketSession? = null
    /**
     * Set only inside the open session; a failure, the end of the read loop, or disconnect sets it
     * back to false.
     */
    private var isConnected = false

    suspend fun connect(
        apiUrl: String,
        apiKey: String? = null,
        onConnected: () -> Unit,
    ) {
        client = HttpClient {
            install(WebSockets)
        }
        d { "🔌⚙️ Using engine=${client?.engine}" }
        d { "🔌⏳ Connecting to url=$apiUrl" }
        // Suspends until the block below returns or throws, so connect does not return while the
        // connection is open.
        client?.webSocket(apiUrl, {
          apiKey?.let { header("X-Api-Key", it) }
        }) {
            webSocketSession = this
            isConnected = true
            d { "🔌🤝 Connected to url=$apiUrl" }
            // Runs after the session and flag are set, so sends made from this callback go out.
            onConnected()
            try {
              for (frame in incoming) {
                d { "🔌📩 Received message type=${frame.frameType}" }
                // A frame that is not text fails this cast, and the catch below reports it as
                // ConnectionClosedException.
                val message = (frame as Frame.Text).readText()
                d { "🔌📩 Message=$message" }
                onMessageReceived(message)
              }
            }
            catch (e: ClosedReceiveChannelException) {
                isConnected = false
                val reason = closeReason.await()
                d { "🔌❌ CloseReceiveChannelException=$e Reason=$reason" }
                throw ConnectionClosedException(e, reason)
            }
            catch (e: Throwable) {
                isConnected = false
                val reason = closeReason.await()
                d { "🔌❌ Exception=$e Reason=$reason" }
            
                throw ConnectionClosedException(e, reason)
            }
            // A close from the server ends the loop above without an exception; unless disconnect
            // cleared isConnected first, a close other than a normal one is reported with its
            // reason like one.
            if (isConnected) {
                isConnected = false
                val reason = closeReason.await()
                // A missing reason or a NORMAL code lets connect return without an error.
                if (reason != null && reason.code != CloseReason.Codes.NORMAL.code) {
                    throw ConnectionClosedException(ClosedReceiveChannelException("Closed by server"), reason)
                }
            }
        }
    }
    suspend fun sendMessage(message: String) {
        // When no session is open the send is dropped, leaving only a log line.
        if (!isConnected) {
            d { "🔌❌ Skipping message send because WebSocket session is closed" }
            return
        }
        d { "🔌✉️ Sending message=$message" }
        webSocketSession?.send(Frame.Text(message))
        d { "🔌✉️ Message sent" }
    }
    suspend fun sendBinaryMessage(data: ByteArray) {
        if (!isConnected) {
            d { "🔌❌ Skipping message send because WebSocket session is closed" }
            return
        }
        webSocketSession?.send(Frame.Binary(true, data))
    }

    suspend fun disconnect() {
        d { "🔌👋 Disconnecting" }
        isConnected = false
        webSocketSession?.close(
            reason = CloseReason(
                code = CloseReason.Codes.NORMAL,
                message = "Client disconnected"
            )
        )
        client?.close()
        client = null
        d { "🔌👋 Closed client" }
    }
}
