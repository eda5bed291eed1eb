// Stand-in for fbjni's DoNotStrip: a marker for the shrinker, with no behaviour.
package com.facebook.proguard.annotations;

public @interface DoNotStrip {}
