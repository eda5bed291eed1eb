/*
 * Bridges the shared App.wirdGenerator and App's event listeners to the Nitro spec: each work
 * method wraps one delegate call in Promise.async, so the returned promise settles with that
 * call's result, either nothing or a nullable string.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import com.jalderix.nitro.core.Promise

class HybridWirdGenerator : HybridWirdGeneratorSpec() {

    override fun startProcessing(
        debouncePeriodMs: Double,
        cutoffPeriodMs: Double,
        emitDelayMs: Double
    ): Promise<Unit> = Promise.async {
        // The bridge delivers durations as Double, and toInt truncates them, so 250.9 ms becomes
        // 250; NaN becomes 0 and values beyond Int range are clamped.
        App.wirdGenerator.startProcessing(
            debouncePeriodMs.toInt(),
            cutoffPeriodMs.toInt(),
            emitDelayMs.toInt()
        )
    }

    override fun stopProcessing(async: Boolean): Promise<Unit> = Promise.async {
        App.wirdGenerator.stopProcessing(async)
    }

    override fun generateWirdSessions(wirdJson: String, iterationJson: String): Promise<String?> =
        Promise.async {
            App.wirdGenerator.generateWirdSessions(wirdJson, iterationJson)
        }

    override fun cacheAllCurrentWirdIterationsAsync(includeArchived: Boolean): Promise<Unit> = Promise.async {
        App.wirdGenerator.cacheAllCurrentWirdIterationsAsync(includeArchived)
    }
    override fun cacheAllCurrentWirdIterations(includeArchived: Boolean): Promise<String?> = Promise.async {
        App.wirdGenerator.cacheAllCurrentWirdIterations(includeArchived)
    }
    override fun cacheWirdIteration(
        wirdId: String,
        iterationId: String
    ): Promise<Unit> = Promise.async {
        App.wirdGenerator.cacheWirdIteration(wirdId, iterationId)
    }

    override fun cacheWirdIterationAsync(wirdId: String, iterationId: String): Promise<Unit> = Promise.async {
        App.wirdGenerator.cacheWirdIterationAsync(wirdId, iterationId)
    }

    override fun getValidCachedWirdIteration(wirdJson: String, iterationJson: String): Promise<String?> = Promise.async {
        App.wirdGenerator.getValidCachedWirdIteration(wirdJson, iterationJson)
    }

    override fun getCachedWirdSessions(iterationId: String): Promise<String?> = Promise.async {
        App.wirdGenerator.getCachedWirdSessions(iterationId)
    }

    // Event Listeners

    override fun addEventListener(key: String, listener: (String) -> Unit) = App.addEventListener(key, listener)
    /**
     * Both listener methods call App directly instead of going through Promise.async, so they
     * finish before returning; removal takes only the key.
     */
    override fun removeEventListener(key: String) = App.removeEventListener(key)

    override fun getTodaysWirdsProgress(wirdIds: Array<String>): Promise<String?> = Promise.async {
        // The bridge passes an Array, and toList copies it into the List form this call accepts.
        App.wirdGenerator.getTodaysWirdsProgress(wirdIds.toList())
    }

}
