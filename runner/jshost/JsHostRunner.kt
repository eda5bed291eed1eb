// The JS host's part, played on this JVM: starts the program under Robolectric with the stand-in
// servers running and the client pointed at them, launches MainActivity, then plays a script of
// the calls JS would make, one a line:
//   rn <Module> <method> <JSON array of arguments>     a React Native module, by its getName()
//   nitro <Hybrid> <method> <JSON array of arguments>  a Nitro object, made once, as Nitro would
//   wait <ms>                                          lets the main looper run that long
// $SPEECH_URL in a line stands for the speech server's address.
// Numbers go to Nitro as Double, as JS numbers do; a struct argument is a JSON array of its
// constructor's arguments; a function argument (any JSON value) is a listener that prints what it
// gets.
// Run: mvn -B -q install -DskipTests && mvn -B -q -pl app test -Dtest=JsHostRunner -Dscript=FILE
package jshost

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.vellenia.iqra.MainActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import speechserver.SpeechServer
import stubs.appserver.AppServer
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class JsHostRunner {
    private val nitroObjects = mutableMapOf<String, Any>()

    @Test
    fun play() {
        val script = File(requireNotNull(System.getProperty("script")) { "name the script with -Dscript=FILE" })
        val appServer = AppServer(token = "dev").start()
        val speechServer = SpeechServer(lifetimeMs = 600_000)
        System.setProperty(API_URL_PROPERTY, appServer.baseUrl)
        val speechUrl = "ws://127.0.0.1:${speechServer.port}/"
        println("app server at ${appServer.baseUrl}, speech server at $speechUrl")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost
            host.reactContext.jsEventListeners += { name, params -> println("event $name $params") }
            script.readLines().map { it.trim().replace("\$SPEECH_URL", speechUrl) }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                println("> $line")
                val words = line.split(Regex("\\s+"), limit = 4)
                if (words[0] == "wait") return@forEach runLooper(words[1].toLong())
                val (kind, target, method) = words
                val args = Json.parseToJsonElement(words.getOrElse(3) { "[]" }).jsonArray
                runCatching {
                    when (kind) {
                        "rn" -> callRn(host.nativeModules[target] ?: error("no React Native module $target"), method, args)
                        "nitro" -> callNitro(target, method, args)
                        else -> error("a line starts with rn, nitro or wait")
                    }
                }.map { if (it is Array<*>) it.toList() else if (it is DoubleArray) it.toList() else it }
                    .onSuccess { println("= ${if (it == Unit) "undefined" else it}") }
                    .onFailure { val e = (it as? InvocationTargetException)?.cause ?: it; println("! ${e.message ?: e}") }
            }
        } finally {
            appServer.stop()
            speechServer.close()
        }
    }

    private fun callRn(module: Any, name: String, args: JsonArray): Any? {
        val method = module.javaClass.methods.singleOrNull { it.name == name } ?: error("${(module as NativeModule).getName()} has no method $name")
        val settled = CompletableDeferred<Any?>()
        val promise = object : Promise {
            override fun resolve(value: Any?) { settled.complete(value) }
            override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
                settled.completeExceptionally(Exception(message, throwable))
            }
        }
        val values = method.parameterTypes.mapIndexed { i, type -> if (type == Promise::class.java) promise else convert(args.getOrNull(i), type, method.name) }
        val returned = method.invoke(module, *values.toTypedArray())
        return if (Promise::class.java in method.parameterTypes) await(settled) else returned
    }

    private fun callNitro(hybrid: String, name: String, args: JsonArray): Any? {
        val obj = nitroObjects.getOrPut(hybrid) { Class.forName("com.jalderix.nitro.zenvovo.Hybrid$hybrid").getConstructor().newInstance() }
        val method: Method = obj.javaClass.methods.singleOrNull { it.name == name && it.parameterCount == args.size }
            ?: error("$hybrid has no method $name taking ${args.size} arguments")
        val label = (args.firstOrNull() as? JsonPrimitive)?.takeIf { it.isString }?.content ?: name
        val result = method.invoke(obj, *method.parameterTypes.mapIndexed { i, type -> convert(args[i], type, label) }.toTypedArray())
        return if (result is com.jalderix.nitro.core.Promise<*>) {
            val settled = CompletableDeferred<Any?>()
            Thread { runBlocking { runCatching { result.await() }.fold(settled::complete, settled::completeExceptionally) } }.start()
            await(settled)
        } else result
    }

    /** Waits for a result while the main looper runs what the program posts to it. */
    private fun await(settled: CompletableDeferred<Any?>): Any? {
        val deadline = System.currentTimeMillis() + 120_000
        while (!settled.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "no answer in 120 s" }
            runLooper(5)
        }
        return runBlocking { settled.await() }
    }

    /** Lets the main looper run what the program posts to it for this long; listeners print as they are called. */
    private fun runLooper(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }

    private fun convert(value: JsonElement?, type: Class<*>, label: String): Any? {
        if (Function::class.java.isAssignableFrom(type)) return listener(type, label)
        if (value == null || value is JsonNull) return null
        val p = (value as? JsonPrimitive)
        return when {
            type == String::class.java -> p!!.content
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> p!!.content.toDouble().toInt()
            type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> p!!.content.toDouble().toLong()
            type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> p!!.content.toDouble()
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> p!!.booleanOrNull
            type == DoubleArray::class.java -> value.jsonArray.map { it.jsonPrimitive.content.toDouble() }.toDoubleArray()
            type == Array<String>::class.java -> value.jsonArray.map { it.jsonPrimitive.content }.toTypedArray()
            type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == p!!.content }
            else -> value.jsonArray.let { fields ->
                val constructor = type.constructors.first { it.parameterCount == fields.size }
                constructor.newInstance(*constructor.parameterTypes.mapIndexed { i, t -> convert(fields[i], t, label) }.toTypedArray())
            }
        }
    }

    /** A JS callback: prints each call, labelled with the event key (or the method) it was given for. */
    private fun listener(type: Class<*>, label: String): Any = java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
        if (m.name == "invoke") println("event $label ${a.orEmpty().joinToString(" ")}".trimEnd())
        if (m.returnType == Void.TYPE || m.name == "invoke") Unit else m.invoke(this, *a.orEmpty())
    }

    private companion object {
        const val API_URL_PROPERTY = "zenvovo.apiUrl"
    }
}
