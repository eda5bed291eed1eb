// Stand-in for the app's server (it can't be had here): a small HTTP server on this machine that
// does the work of the endpoints the app calls. It keeps what is posted (sessions with their
// mistakes, wirds, spot tests, leaderboard stats) and answers the paged downloads from it.
// Start: AppServer(token).start() in a test, or `main` (see README).
package stubs.appserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class AppServer(private val token: String, private val pageSize: Int = 50, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** What was posted, by id, as the client sent it. */
    val sessions = LinkedHashMap<String, JsonObject>()
    val wirds = LinkedHashMap<String, JsonObject>()
    val spotTests = LinkedHashMap<String, JsonObject>()
    val leaderboardStats = mutableListOf<JsonObject>()

    /** Answer every request with this status instead (to try the client's error paths), or null. */
    @Volatile var failWith: Int? = null

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): AppServer = apply {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        failWith?.let { return exchange.reply(it, """{"detail":"failing as asked"}""") }
        if (exchange.requestHeaders.getFirst("Authorization") != "TOKEN $token") {
            return exchange.reply(401, """{"detail":"Invalid token."}""")
        }
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = if (exchange.requestMethod == "POST") {
            runCatching { Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject }
                .getOrElse { return exchange.reply(400, """{"detail":"JSON parse error"}""") }
        } else null
        synchronized(this) {
            when ("${exchange.requestMethod} $path") {
                "POST /v1/profile/quran_sessions/" -> store(body!!, "sessions", sessions)
                "POST /v1/profile/wirds/" -> store(body!!, "wirds", wirds)
                "POST /v1/profile/spot_test/" -> store(body!!, "spotTests", spotTests)
                "POST /v1/leaderboards/report_stats/" -> body!!.takeIf { "hijriBucket" in it }?.let { leaderboardStats += it }
                "GET /v1/profile/sessions/" -> return exchange.reply(200, sessionPage(query).toString())
                "GET /v1/profile/spot_test/" -> return exchange.reply(200, spotTestPage(query).toString())
                else -> return exchange.reply(404, """{"detail":"Not found."}""")
            } ?: return exchange.reply(400, """{"detail":"Missing fields."}""")
        }
        exchange.reply(201, "{}")
    }

    /** Keeps each object of the body's list [key] by its id; null when the body has no such list. */
    private fun store(body: JsonObject, key: String, into: MutableMap<String, JsonObject>): Unit? {
        val items = runCatching { body.getValue(key).jsonArray.map { it.jsonObject } }.getOrNull() ?: return null
        if (items.any { it["id"] !is JsonPrimitive }) return null
        items.forEach { into[it.getValue("id").jsonPrimitive.content] = it }
        return Unit
    }

    /** Items updated after `updated_at__gt`, oldest first, `page` (from 1) of them. */
    private fun page(items: Collection<JsonObject>, path: String, query: Map<String, String>): Triple<List<JsonObject>, String?, String?> {
        val after = query["updated_at__gt"]?.toLongOrNull() ?: Long.MIN_VALUE
        val page = query["page"]?.toIntOrNull() ?: 1
        val matching = items.filter { (it["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0) > after }
            .sortedBy { it["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0 }
        val chunk = matching.drop((page - 1) * pageSize).take(pageSize)
        fun link(p: Int) = buildString {
            append(baseUrl).append(path).append("?page=").append(p)
            query["updated_at__gt"]?.let { append("&updated_at__gt=").append(it) }
        }
        val next = if (page * pageSize < matching.size) link(page + 1) else null
        val previous = if (page > 1) link(page - 1) else null
        return Triple(chunk, next, previous)
    }

    private fun sessionPage(query: Map<String, String>): JsonObject {
        val (chunk, next, previous) = page(sessions.values, "/v1/profile/sessions/", query)
        val mistakes = chunk.flatMap { session ->
            val sessionId = session.getValue("id")
            (session["mistakes"] as? JsonArray).orEmpty().map { JsonObject(it.jsonObject + ("sessionId" to sessionId)) }
        }
        return envelope(next, previous, buildJsonObject {
            put("sessions", JsonArray(chunk.map { JsonObject(it - "mistakes") }))
            put("mistakes", JsonArray(mistakes))
        })
    }

    private fun spotTestPage(query: Map<String, String>): JsonObject {
        val (chunk, next, previous) = page(spotTests.values, "/v1/profile/spot_test/", query)
        return envelope(next, previous, buildJsonObject { put("spotTests", JsonArray(chunk)) })
    }

    private fun envelope(next: String?, previous: String?, results: JsonElement) = buildJsonObject {
        put("next", next?.let(::JsonPrimitive) ?: JsonNull)
        put("previous", previous?.let(::JsonPrimitive) ?: JsonNull)
        put("results", results)
    }

    private fun HttpExchange.reply(status: Int, text: String) {
        val bytes = text.encodeToByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}

/**
 * Runs the stand-in on 127.0.0.1: args are the port (default 8080), the token it accepts (default
 * "dev") and its lifetime in seconds (default 600), after which it stops by itself.
 */
fun main(args: Array<String>) {
    val server = AppServer(args.getOrElse(1) { "dev" }, port = args.getOrNull(0)?.toInt() ?: 8080).start()
    val lifetimeSeconds = args.getOrNull(2)?.toLong() ?: 600
    println("App server stand-in at ${server.baseUrl}; stops after $lifetimeSeconds s")
    Thread.sleep(lifetimeSeconds * 1000)
    server.stop()
}
