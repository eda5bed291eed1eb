/*
 * Hands each ValueAnimator frame, with the captured EaseView, to a static EaseView update handler.
 */
package com.normelia

import android.animation.ValueAnimator

class `EaseView$$ExternalSyntheticLambda7`(@JvmField val `f$0`: EaseView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        EaseView.`$r8$lambda$ji75_gX_7__PX_FXx9zcO2WpqCY`(this.`f$0`, valueAnimator)
    }
}
