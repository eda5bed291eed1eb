// Stand-in for React Native: a JS task to run without UI.
package com.facebook.react.jstasks

import com.facebook.react.bridge.WritableMap

class HeadlessJsTaskConfig(
    val taskKey: String,
    val data: WritableMap,
    val timeout: Long,
    val isAllowedInForeground: Boolean,
)
