// Stand-in for reakt-native-toolkit: the base of a native module that can send the given events.
package de.voize.reaktnativetoolkit.util;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public abstract class ReactNativeModuleBase implements NativeModule {
    private final ModuleEventEmitter eventEmitter;

    public ReactNativeModuleBase(ReactApplicationContext reactContext, List<String> supportedEvents) {
        this.eventEmitter = new ModuleEventEmitter(reactContext, supportedEvents);
    }

    public ModuleEventEmitter getEventEmitter() {
        return eventEmitter;
    }
}
