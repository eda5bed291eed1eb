// Stand-in for the Adjust attribution SDK (an attribution service, not rebuilt): a deep link to report.
package com.adjust.sdk

import android.net.Uri

class AdjustDeeplink(val url: Uri?)
