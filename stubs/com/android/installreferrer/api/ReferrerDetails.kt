// Stand-in for the Play install-referrer client (an app-store service): the referrer of the install.
package com.android.installreferrer.api

class ReferrerDetails(val installReferrer: String?)
