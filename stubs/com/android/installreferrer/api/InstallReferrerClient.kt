// Stand-in for the Play install-referrer client (an app-store service, which can't be reached
// here). The referrer comes from the system property "installreferrer.referrer", empty by default.
package com.android.installreferrer.api

import android.content.Context

class InstallReferrerClient private constructor() {
    object InstallReferrerResponse {
        const val OK = 0
    }

    class Builder(private val context: Context) {
        fun build(): InstallReferrerClient = InstallReferrerClient()
    }

    val installReferrer: ReferrerDetails
        get() = ReferrerDetails(System.getProperty(REFERRER_PROPERTY, ""))

    fun startConnection(listener: InstallReferrerStateListener) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK)
    }

    fun endConnection() {}

    companion object {
        const val REFERRER_PROPERTY = "installreferrer.referrer"

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
