/*
 * Casts the argument to Float, so null or other types throw, then calls an EaseView handler.
 */
package com.normelia

class `EaseView$$ExternalSyntheticLambda14`(@JvmField val `f$0`: EaseView) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        return EaseView.`$r8$lambda$UI9ltzs1YJHYhOB7lVe8Ocm6QVU`(this.`f$0`, obj as Float)
    }
}
