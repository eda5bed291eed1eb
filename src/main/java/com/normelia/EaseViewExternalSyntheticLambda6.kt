/*
 * Runs when a dynamic animation ends and passes the canceled flag, final value and velocity to a
 * static EaseView handler. The captured EaseView, ViewProperty, SpringState and Int are placed
 * ahead of them, in that order.
 */
package com.normelia

import androidx.dynamicanimation.animation.DynamicAnimation

class `EaseView$$ExternalSyntheticLambda6`(@JvmField val `f$0`: EaseView, @JvmField val `f$1`: DynamicAnimation.ViewProperty, @JvmField val `f$2`: EaseView.SpringState, @JvmField val `f$3`: Int) : DynamicAnimation.OnAnimationEndListener {
    override fun onAnimationEnd(dynamicAnimation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
        EaseView.`$r8$lambda$5Hrj93trerWVoAHk_oUz5CDFz44`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, dynamicAnimation, canceled, value, velocity)
    }
}
