/*
 * Listens for spring animation frames and forwards each frame's value and velocity to a static
 * EaseView handler. The captured SpringState, EaseView and Boolean flag go first, in that order.
 */
package com.normelia

import androidx.dynamicanimation.animation.DynamicAnimation

class `EaseView$$ExternalSyntheticLambda5`(@JvmField val `f$0`: EaseView.SpringState, @JvmField val `f$1`: EaseView, @JvmField val `f$2`: Boolean) : DynamicAnimation.OnAnimationUpdateListener {
    override fun onAnimationUpdate(dynamicAnimation: DynamicAnimation<*>?, value: Float, velocity: Float) {
        EaseView.`$r8$lambda$FjyDIjBuR79FjbK5JIJ3rbp5E7Y`(this.`f$0`, this.`f$1`, this.`f$2`, dynamicAnimation, value, velocity)
    }
}
