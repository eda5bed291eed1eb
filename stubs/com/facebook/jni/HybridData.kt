// Stand-in for fbjni's HybridData (the handle a Java object keeps on its C++ half). No C++ runs on
// this JVM, so it holds nothing.
package com.facebook.jni

class HybridData
