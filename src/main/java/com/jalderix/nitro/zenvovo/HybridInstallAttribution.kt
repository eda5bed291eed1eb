/*
 * Fetches the Play install referrer on each getAttribution call and turns it into an
 * InstallAttributionResult of UTM fields plus the raw referrer. The callback-based referrer client
 * is bridged to a coroutine with a ten-second limit. A missing application context resolves with
 * all-empty fields, while a failed setup, a disconnect or a timeout rejects the promise. parse is
 * public and can also be used by itself on any referrer string.
 */
package com.jalderix.nitro.zenvovo

import android.net.Uri
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.Promise
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads the Play Store referrer string via [InstallReferrerClient] and parses
 * standard UTM query params.
 */
class HybridInstallAttribution : HybridInstallAttributionSpec() {
    override fun getAttribution(): Promise<InstallAttributionResult> =
        Promise.async {
            // With no application context there is nothing to build a client from, so the promise
            // resolves with empty fields and does not fail.
            val context = NitroModules.applicationContext
                ?: return@async empty()
            val client = InstallReferrerClient.newBuilder(context).build()
            // withTimeoutOrNull cancels the suspended wait and yields null after TIMEOUT_MS, which
            // is 10,000 ms; that null case is handled after the block.
            val referrer = withTimeoutOrNull(TIMEOUT_MS) {
                suspendCancellableCoroutine { cont ->
                    val resumed = AtomicBoolean(false)
                    client.startConnection(object : InstallReferrerStateListener {
                        override fun onInstallReferrerSetupFinished(responseCode: Int) {
                            // The shared flag lets only the first callback resume the
                            // continuation, because resuming it a second time would throw
                            // IllegalStateException. A disconnect that arrives after setup has
                            // finished is therefore ignored.
                            if (!resumed.compareAndSet(false, true)) return
                            try {
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    // The referrer is read before the finally block ends the
                                    // connection, and a null string becomes empty, which parse
                                    // maps to empty UTM fields.
                                    val raw = client.installReferrer.installReferrer.orEmpty()
                                    cont.resume(parse(raw))
                                } else {
                                    cont.resumeWithException(
                                        RuntimeException("InstallReferrer responseCode=$responseCode"),
                                    )
                                }
                            } catch (err: Throwable) {
                                cont.resumeWithException(err)
                            } finally {
                                // The connection is closed on every path out of this callback, and
                                // errors from closing are swallowed so they cannot replace the
                                // result or the earlier error.
                                try { client.endConnection() } catch (_: Throwable) {}
                            }
                        }

                        override fun onInstallReferrerServiceDisconnected() {
                            if (!resumed.compareAndSet(false, true)) return
                            try { client.endConnection() } catch (_: Throwable) {}
                            cont.resumeWithException(RuntimeException("InstallReferrer disconnected"))
                        }
                    })
                }
            }
            // A null here can only mean the timeout fired, since parse never returns null; the
            // client is closed before the promise is rejected.
            referrer ?: run {
                try { client.endConnection() } catch (_: Throwable) {}
                throw RuntimeException("InstallReferrer timed out")
            }
        }

    /**
     * The referrer is appended as a query string to a fixed https base so Uri can pick out its
     * parameters. For example, "utm_source=google&utm_medium=cpc" gives utmSource "google" and
     * utmMedium "cpc", leaves the other UTM fields empty, and keeps the whole input in
     * referrerUrl.
     */
    fun parse(referrer: String): InstallAttributionResult {
        // Blank input skips parsing but still keeps its original text in referrerUrl.
        if (referrer.isBlank()) return empty().copy(referrerUrl = referrer)
        val uri = try {
            Uri.parse("https://play.google.com/?$referrer")
        } catch (_: Throwable) {
            return empty().copy(referrerUrl = referrer)
        }
        return InstallAttributionResult(
            utmSource = uri.getQueryParameter("utm_source").orEmpty(),
            utmMedium = uri.getQueryParameter("utm_medium").orEmpty(),
            utmCampaign = uri.getQueryParameter("utm_campaign").orEmpty(),
            utmTerm = uri.getQueryParameter("utm_term").orEmpty(),
            utmContent = uri.getQueryParameter("utm_content").orEmpty(),
            referrerUrl = referrer,
        )
    }

    private fun empty() = InstallAttributionResult(
        utmSource = "",
        utmMedium = "",
        utmCampaign = "",
        utmTerm = "",
        utmContent = "",
        referrerUrl = "",
    )

    private companion object {
        // Limit for the whole referrer connection, in milliseconds.
        const val TIMEOUT_MS = 10_000L
    }
}
