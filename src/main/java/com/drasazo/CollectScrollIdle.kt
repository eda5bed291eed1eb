package com.drasazo

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.drop

/**
 * Observe isScrollInProgress transitions and, when a scroll ends, dispatch the
 * settled page and the idle scroll state.
 *
 * This suspends while the flow is being collected; call it from a coroutine
 * of the composition.
 */
internal suspend fun collectScrollIdle(pagerState: PagerState, pagerView: ComposePagerView) {
  // The first value is the state when collection starts, not a transition. Dropping it avoids
  // dispatching idle before any scroll has happened.
  snapshotFlow { pagerState.isScrollInProgress }
    .drop(1) // Skip the first emission
    .collect(ScrollIdleCollector(pagerState, pagerView))
}
