/*
 * Implements StatsManager by wrapping App.statsManager.calculateStats in Promise.async and
 * resolving with its String result.
 */
package com.jalderix.nitro.zenvovo

import ai.zenvovo.shared.app.App
import com.jalderix.nitro.core.Promise

class HybridStatsManager : HybridStatsManagerSpec() {
  override fun calculateStats(manualEntriesJson: String): Promise<String> {
    return Promise.async { App.statsManager.calculateStats(manualEntriesJson) }
  }
}
