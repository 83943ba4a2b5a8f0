/*
 * Holds fixed URIs the app opens: two market links to this app's store listing, one showing all
 * reviews, and two bundled HTML asset pages.
 */
package com.evsanix.vpn

import android.net.Uri

object AppConfig {
    val RATE_US: Uri = Uri.parse("market://details?id=com.evsanix.vpn")
    val SUPPORT: Uri = Uri.parse("market://details?id=com.evsanix.vpn&showAllReviews=true")
    val LICENSES: Uri = Uri.parse("file:///android_asset/licenses.html")
    val PRIVATE_POLICY: Uri = Uri.parse("file:///android_asset/privacy_policy.html")
}
