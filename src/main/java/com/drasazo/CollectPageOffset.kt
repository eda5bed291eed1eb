package com.drasazo

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.drop

/**
 * Observe (currentPage, currentPageOffsetFraction) and hand the pairs to the
 * pager view's collector, skipping the initial value.
 *
 * This suspends while the flow is being collected; call it from a coroutine
 * of the composition.
 */
internal suspend fun collectPageOffset(pagerState: PagerState, pagerView: ComposePagerView) {
  // Equal consecutive pairs are not re-emitted. drop(1) keeps the position at collection start
  // from being reported as a scroll offset.
  snapshotFlow { pagerState.currentPage to pagerState.currentPageOffsetFraction }
    .drop(1)
    .collect(PageOffsetCollector(pagerView))
}
