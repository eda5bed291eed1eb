// Stand-in for React Native's activity: names the JS component to show and makes its delegate; it
// starts the app's React Native host and tells the React context of its lifecycle.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate delegate;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    private ReactApplicationContext reactContext() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        ((ReactApplication) getApplication()).getReactNativeHost().getNativeModules();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext().onHostResume(this);
    }

    @Override
    protected void onPause() {
        reactContext().onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        reactContext().onHostDestroy();
        super.onDestroy();
    }
}
