// Stand-in for the Nitro core (its C++ runtime needs native libraries that don't load on this
// JVM): the base of every hybrid object, with the C++ part each spec makes.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
    protected open class CxxPart(val javaPart: HybridObject) {
        protected open external fun initHybrid(): HybridData
    }

    protected open fun createCxxPart(): CxxPart = CxxPart(this)

    override fun toString(): String = "[HybridObject ${javaClass.simpleName}]"
}
