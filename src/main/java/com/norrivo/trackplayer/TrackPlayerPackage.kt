/*
 * Registers one React Native module named TrackPlayer: getModule builds a MusicModule for that
 * exact name and returns null for any other, and the info provider marks it as a TurboModule that
 * is created lazily and cannot replace an existing module.
 */
package com.norrivo.trackplayer

import com.norrivo.trackplayer.module.MusicModule
import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class TrackPlayerPackage : BaseReactPackage() {
    /**
     * Each call with the matching name builds a new MusicModule, so the name here must equal the
     * key used in the provider.
     */
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
        if (name == "TrackPlayer") MusicModule(reactContext) else null

    override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
        hashMapOf(
            "TrackPlayer" to ReactModuleInfo(
                "TrackPlayer",
                "TrackPlayer",
                false, // canOverrideExistingModule
                false, // needsEagerInit
                false, // isCxxModule
                true, // isTurboModule
            )
        )
    }
}
