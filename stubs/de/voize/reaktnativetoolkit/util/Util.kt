// Stand-in for reakt-native-toolkit: the helpers its generated modules call.
package de.voize.reaktnativetoolkit.util

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/** The JSON that values cross to JS in. */
val reactNativeValueJson = Json { encodeDefaults = true }

/** JS subscribes to no flow of this app's modules, so there is nothing to end. */
fun unsubscribeFromFlow(subscriptionId: String) {}

/** The messages of the whole cause chain, outermost first. */
fun Throwable.allMessages(): String = generateSequence(this) { it.cause }.mapNotNull { it.message }.joinToString(" -> ")

/** What JS gets beside the message of a rejection. */
fun Throwable.getJSExtraData(): Map<String, Any?> = mapOf("type" to javaClass.name)

/**
 * Runs [block] and settles [promise] with its result, or rejects it with its error: a primitive
 * goes to JS as it is, Unit as null, any other value as its JSON.
 */
inline fun <reified T> CoroutineScope.launchJson(promise: Promise, noinline block: suspend () -> T): Job = launch {
    runCatching { block() }
        .onSuccess {
            promise.resolve(
                when (it) {
                    is Unit -> null
                    null, is String, is Boolean, is Number -> it
                    else -> reactNativeValueJson.encodeToString(serializer<T>(), it)
                }
            )
        }
        .onFailure { promise.reject(null, it.allMessages(), it, Arguments.makeNativeMap(it.getJSExtraData())) }
}
