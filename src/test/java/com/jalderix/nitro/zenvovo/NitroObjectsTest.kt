/*
 * Checks several small Nitro hybrid objects under Robolectric: the build signature, install
 * attribution from the referrer, screenshot detection tied to the React host's lifecycle, the
 * audio debug failure mode, and the SKAN update. Tests that need an application context set
 * NitroModules.applicationContext themselves. tearDown clears it, together with the referrer
 * system property, so neither carries over into the next test.
 */
package com.jalderix.nitro.zenvovo

import android.app.Activity
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.NitroModules
import com.vellenia.iqra.widget.WidgetTestSupport.app
import com.vellenia.iqra.widget.WidgetTestSupport.idle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NitroObjectsTest {
  /**
   * One React context per test, set as the global context only by the tests that need it.
   */
  private val reactContext = ReactApplicationContext(app)

  @After fun tearDown() {
    NitroModules.applicationContext = null
    System.clearProperty(InstallReferrerClient.REFERRER_PROPERTY)
  }

  @Test
  fun theSignatureIsTheUpperCaseSha256OfTheSigningCertificate() {
    NitroModules.applicationContext = reactContext
    // The shadow's signing info carries a single signature made from a short fixed byte string.
    val signingInfo = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature("abc".toByteArray()))) }
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signingInfo

    val result = runBlocking { HybridBuildSignature().getSignature().await() }

    // The digest is expected as upper-case hex, paired with the app's package name.
    assertEquals(BuildSignatureResult("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", app.packageName), result)
  }

  @Test
  fun withoutAContextTheSignatureIsEmpty() {
    // With no application context, both fields come back empty rather than failing.
    assertEquals(BuildSignatureResult("", ""), runBlocking { HybridBuildSignature().getSignature().await() })
  }

  @Test
  fun theAttributionParsesTheUtmParametersOfTheInstallReferrer() {
    NitroModules.applicationContext = reactContext
    val referrer = "utm_source=google&utm_medium=cpc&utm_campaign=ramadan&utm_content=ad%201"
    // The install referrer client reads the referrer from this system property.
    System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, referrer)

    val result = runBlocking { HybridInstallAttribution().getAttribution().await() }

    // Each UTM parameter is decoded, so ad%201 becomes ad 1. The fourth field is empty because the
    // referrer has no parameter for it, and the raw referrer comes last.
    assertEquals(InstallAttributionResult("google", "cpc", "ramadan", "", "ad 1", referrer), result)
  }

  @Test
  fun withoutAReferrerTheAttributionIsEmpty() {
    NitroModules.applicationContext = reactContext
    // With no referrer set, every field is empty.
    assertEquals(InstallAttributionResult("", "", "", "", "", ""), runBlocking { HybridInstallAttribution().getAttribution().await() })
  }

  /** What the system does when the user takes a screenshot of the activity. */
  private fun captureScreen(activity: Activity) {
    // Reaches the activity's screen-capture handler and its observer by their field names, then
    // calls onScreenCaptured on the observer directly. The idle call then delivers the callback.
    val handler = ReflectionHelpers.getField<Any>(activity, "mScreenCaptureCallbackHandler")
    ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField<Any>(handler, "mObserver"), "onScreenCaptured")
    idle()
  }

  @Test
  fun theScreenshotListenerHearsCapturesWhileTheHostIsInFront() {
    NitroModules.applicationContext = reactContext
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    var captures = 0
    // The listener object is created before the host resumes, and it must follow the context's
    // resume and pause.
    HybridScreenshotListener().setOnScreenshotListener { captures++ }

    reactContext.onHostResume(activity)
    captureScreen(activity)
    reactContext.onHostPause()
    captureScreen(activity)

    // Only the capture made while the host was resumed is counted.
    assertEquals(1, captures)
  }

  @Test
  fun theAudioDebugFailureModeIsSetAndReadBack() {
    // Set on one instance.
    HybridAudioDebugManager().setFailureMode(AudioDebugFailureMode.QUEUE_START)
    // The mode lives in the shared AudioDebugManager, so another object reads it back.
    assertEquals(AudioDebugFailureMode.QUEUE_START, HybridAudioDebugManager().getCurrentFailureMode())
  }

  @Test
  fun theSkanUpdateResolvesWithoutDoingAnything() {
    // The promise resolves to Unit for any input.
    assertEquals(Unit, runBlocking { HybridSkanManager().updateConversionValue(3.0, "high", false).await() })
  }
}
