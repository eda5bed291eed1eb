// Stand-in for React Native's UI manager: the layout node type of a view manager.
package com.facebook.react.uimanager

interface ReactShadowNode<T>
