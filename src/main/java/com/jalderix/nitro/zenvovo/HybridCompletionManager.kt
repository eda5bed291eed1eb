/*
 * Resolves a promise with the shared app's completion string by running its calculateCompletions
 * inside Promise.async.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import com.jalderix.nitro.core.Promise

class HybridCompletionManager : HybridCompletionManagerSpec() {
    override fun calculateCompletions(): Promise<String> =
        Promise.async { App.completionManager.calculateCompletions() }
}
