/*
 * Forwards one Float argument and the captured EaseView to a static handler, returning that
 * handler's result.
 */
package com.normelia

class `EaseView$$ExternalSyntheticLambda13`(@JvmField val `f$0`: EaseView) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        return EaseView.`$r8$lambda$d7bGW2LF5lOWDKIKe5tQNuntX0M`(this.`f$0`, obj as Float)
    }
}
