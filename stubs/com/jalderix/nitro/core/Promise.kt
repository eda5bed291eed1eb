// Stand-in for the Nitro core: the promise a hybrid object hands to JS, settled by a coroutine.
package com.jalderix.nitro.core

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Promise<T> private constructor() {
    private val result = CompletableDeferred<T>()

    /** What JS gets when it awaits the promise: the value, or the error it was rejected with. */
    suspend fun await(): T = result.await()

    companion object {
        private val defaultScope = CoroutineScope(Dispatchers.Default)

        fun <T> async(scope: CoroutineScope = defaultScope, run: suspend () -> T): Promise<T> {
            val promise = Promise<T>()
            scope.launch {
                try {
                    promise.result.complete(run())
                } catch (e: Throwable) {
                    promise.result.completeExceptionally(e)
                }
            }
            return promise
        }
    }
}
