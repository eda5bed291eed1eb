package com.jalderix.nitro.zenvovo;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;

/**
 * Package whose only job is to initialize the native side when the class
 * is loaded; it exposes no native modules.
 */
public class NitroZenvovoPackage extends TurboReactPackage {
    static {
        // Runs once per class load, before React Native can call either method below.
        NitroZenvovoOnLoad.initializeNative();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // No native modules registered via this package. The init side effect
        // (NitroZenvovoOnLoad above) is all we need.
        return () -> new HashMap<>();
    }

    @Override
    public NativeModule getModule(
            String name,
            ReactApplicationContext reactContext
    ) {
        // Null for every name, matching the empty module list above.
        return null;
    }
}
