/*
 * Pairs a link with the title shown for it.
 */
package com.evsanix.vpn.dto

import android.net.Uri

data class Info(val url: Uri, val title: String)
