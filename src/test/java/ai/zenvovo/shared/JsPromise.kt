package ai.zenvovo.shared

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The JS side of a React Native promise: what the module settled it with. */
class JsPromise : Promise {
    private val settled = CompletableDeferred<Result<Any?>>()

    override fun resolve(value: Any?) {
        settled.complete(Result.success(value))
    }

    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
        settled.complete(Result.failure(Exception(message, throwable)))
    }

    fun await(): Result<Any?> = runBlocking { withTimeout(20_000) { settled.await() } }
}
