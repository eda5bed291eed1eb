/*
 * Casts the single argument to Float and forwards it, with the captured EaseView, to a handler.
 */
package com.normelia

class `EaseView$$ExternalSyntheticLambda8`(@JvmField val `f$0`: EaseView) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        return EaseView.`$r8$lambda$Od8pHsJEX7NrL5VPvyvqCnkGBDo`(this.`f$0`, obj as Float)
    }
}
