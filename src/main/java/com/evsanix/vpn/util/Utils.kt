package com.evsanix.vpn.util

import android.content.Context
import android.os.SystemClock
import com.evsanix.vpn.R
import java.util.UUID

val Context.myDeviceId: String
    get() {
        val pref = getSharedPreferences("settings", Context.MODE_PRIVATE)
        var deviceId = pref.getString("device_id", null)
        // The first read stores a random UUID, so later reads return the same id until app data is
        // cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString()
            pref.edit().putString("device_id", deviceId).apply()
        }
        return deviceId
    }

// Converts a wall-clock timestamp (System.currentTimeMillis base) to the SystemClock.uptimeMillis base
fun Long.toUptimeMillis(): Long = SystemClock.uptimeMillis() + (this - System.currentTimeMillis())

// The Servitor base URL: the "servitor_url" setting, else the app's default
val Context.servitorUrl: String
    get() = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("servitor_url", null) ?: getString(R.string.servitor_url)
