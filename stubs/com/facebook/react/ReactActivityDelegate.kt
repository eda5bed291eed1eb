// Stand-in for React Native: the delegate that starts the JS component of an activity. No JS
// runtime runs on this JVM, so it only holds the component's name.
package com.facebook.react

open class ReactActivityDelegate(val activity: ReactActivity, val mainComponentName: String?)
