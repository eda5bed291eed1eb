// Stand-in for React Native's bridge: marks a method that JS may call.
package com.facebook.react.bridge

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
