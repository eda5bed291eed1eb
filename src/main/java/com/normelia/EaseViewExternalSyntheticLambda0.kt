/*
 * Passes each ValueAnimator frame update, together with the captured EaseView, to a static
 * EaseView handler.
 */
package com.normelia

import android.animation.ValueAnimator

class `EaseView$$ExternalSyntheticLambda0`(@JvmField val `f$0`: EaseView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        EaseView.`$r8$lambda$fT6sf_TgJdhq8h7A98i_kq0Mf4w`(this.`f$0`, valueAnimator)
    }
}
