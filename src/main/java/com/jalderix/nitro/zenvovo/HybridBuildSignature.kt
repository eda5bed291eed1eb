/*
 * Fetches the app's signing certificate SHA-256 fingerprints asynchronously and returns them with
 * the package name, yielding empty strings when no context exists or the lookup throws.
 */
package com.jalderix.nitro.zenvovo

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.Promise
import java.security.MessageDigest
import java.util.Locale

/**
 * Reads the installed APK's signing certificate SHA-256 at runtime.
 */
class HybridBuildSignature : HybridBuildSignatureSpec() {
  override fun getSignature(): Promise<BuildSignatureResult> =
    Promise.async {
      val context = NitroModules.applicationContext
        ?: return@async BuildSignatureResult(signingCertSha256 = "", applicationId = "")
      // A thrown lookup yields an empty signature instead of a rejected promise, while the package
      // name is still reported.
      val signature = runCatching {
        readSigningCertificateSha256(context.packageManager, context.packageName)
      }.getOrDefault("")
      BuildSignatureResult(signingCertSha256 = signature, applicationId = context.packageName)
    }

  @Suppress("DEPRECATION")
  private fun readSigningCertificateSha256(pm: PackageManager, packageName: String): String {
    // From API 28 only the current APK content signers are read; older releases use the deprecated
    // signatures field.
    val signatures: Array<Signature> =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        info.signingInfo?.apkContentsSigners ?: emptyArray()
      } else {
        pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
      }
    // Sorting makes the comma-joined list independent of signer order; no signers gives an empty
    // string.
    return signatures.map { sha256(it) }.sorted().joinToString(",")
  }

  private fun sha256(signature: Signature): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
    // Masking keeps each byte in 0..255 and padding keeps two digits, so 0x0A becomes "0a", then
    // "0A".
    return digest.joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
      .uppercase(Locale.ROOT)
  }
}
