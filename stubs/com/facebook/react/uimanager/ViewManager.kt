// Stand-in for React Native's UI manager: the types of a package's view managers (this app has none).
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
