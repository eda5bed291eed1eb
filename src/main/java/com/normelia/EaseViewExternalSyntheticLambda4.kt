/*
 * Routes every ValueAnimator update to a static EaseView method, passing the captured view and the
 * animator.
 */
package com.normelia

import android.animation.ValueAnimator

class `EaseView$$ExternalSyntheticLambda4`(@JvmField val `f$0`: EaseView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        EaseView.`$r8$lambda$CLuk79zp2lTbKKVG_U1s_jA4ZnE`(this.`f$0`, valueAnimator)
    }
}
