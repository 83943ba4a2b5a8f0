package com.evsanix.vpn.dto

/** The VPN configuration for this device: the V2Ray server URL (its fragment names the server) and the
 *  seconds until the break for ads; 0 for a premium device. */
data class Config(val url: String, val breakForAdsInterval: Long)
