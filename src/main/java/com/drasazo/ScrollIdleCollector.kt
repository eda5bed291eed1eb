package com.drasazo

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollIdleCollector(
  private val pagerState: PagerState,
  private val pagerView: ComposePagerView,
) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    val scrollInProgress = value

    // True marks a scroll starting. Only the end of a scroll dispatches anything.
    if (scrollInProgress) {
      return
    }

    // Scroll just ended. Wait one frame, then dispatch the settled page and
    // the idle state unless a new scroll has started meanwhile.
    withFrameNanos { }

    // Read the live state, since the emitted value may be stale after the frame wait.
    if (!pagerState.isScrollInProgress) {
      pagerView.dispatchPageScroll(pagerState.settledPage, 0f)
      pagerView.dispatchScrollState("idle")
    }
  }
}
