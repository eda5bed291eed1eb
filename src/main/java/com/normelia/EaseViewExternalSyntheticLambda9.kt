/*
 * Calls a static EaseView function with the captured view and the argument cast to Float.
 */
package com.normelia

class `EaseView$$ExternalSyntheticLambda9`(@JvmField val `f$0`: EaseView) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        return EaseView.`$r8$lambda$xnJ5ZDjUYcPIDxFmVs2Y2RK9Kyg`(this.`f$0`, obj as Float)
    }
}
