// Stand-in for React Native's bridge: the JS promise a module method settles.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?)
}
