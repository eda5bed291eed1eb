package com.drasazo

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow

/**
 * Observe settledPage changes and hand them to the pager view's collector.
 *
 * This suspends while the flow is being collected; call it from a coroutine
 * of the composition.
 */
internal suspend fun collectSettledPage(pagerState: PagerState, pagerView: ComposePagerView) {
  // snapshotFlow emits the current settledPage first, then again only when it differs from the
  // previous value.
  snapshotFlow { pagerState.settledPage }
    .collect(SettledPageCollector(pagerView))
}
