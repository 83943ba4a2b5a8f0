/*
 * Runs one tunnel at a time and reports its state through the companion's breakAt, the only state
 * shared with the UI; MainModel observes it. A start intent carries the URL and the interval. A
 * stop intent or onDestroy tears the tunnel down. For a positive interval, breakForAds is posted
 * on the main looper at the end time, and stopVpn removes it first so that no earlier post can end
 * a later session.
 */
package com.evsanix.vpn

import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.lifecycle.MutableLiveData
import com.evsanix.vpn.util.toUptimeMillis
import v2ray.V2RayCore
import java.net.InetAddress

/**
 * Builds the tunnel from the config URL and hands it to the V2Ray core. A free config's interval ends
 * in the break for ads: the VPN stops itself then.
 */
class V2RayVpnService : VpnService() {
    /**
     * Set from establish() in startVpn and nulled in stopVpn; onStartCommand uses it as the flag
     * that a tunnel is open.
     */
    private var tunnel: ParcelFileDescriptor? = null
    private val handler = Handler(Looper.getMainLooper())
    private val breakForAds = Runnable { stopVpn() }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start that arrives while a tunnel is open is ignored. A null intent does nothing, and
        // START_NOT_STICKY keeps the system from restarting the service with one.
        if (intent?.action == ACTION_STOP) stopVpn() else if (tunnel == null && intent != null) startVpn(intent)
        return START_NOT_STICKY
    }

    private fun startVpn(intent: Intent) {
        // A start without the URL extra throws here; MainModel always puts it.
        val url = intent.getStringExtra(EXTRA_URL)!!
        val interval = intent.getLongExtra(EXTRA_INTERVAL, 0)
        // The String overloads of addAddress/addRoute parse with an Android-only call; these don't.
        tunnel = Builder()
            .setSession(Uri.parse(url).fragment ?: url)
            .addAddress(InetAddress.getByName("10.8.0.2"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .establish() ?: return stopVpn()
        // establish() returns null when the app isn't prepared for VPN, and the elvis then stops
        // the service before the core is started.
        V2RayCore.start(tunnel!!, url)
        // Interval 600 gives now + 600000 ms; interval 0 gives end 0, so no break is posted and
        // breakAt reports 0 for a premium run.
        val end = if (interval > 0) System.currentTimeMillis() + interval * 1000 else 0
        if (end > 0) handler.postAtTime(breakForAds, end.toUptimeMillis())
        breakAt.value = end
    }

    private fun stopVpn() {
        handler.removeCallbacks(breakForAds)
        V2RayCore.stop()
        tunnel?.close()
        tunnel = null
        // null, unlike 0, tells observers the VPN is off.
        breakAt.value = null
        stopSelf()
    }

    override fun onDestroy() {
        // Only an open tunnel needs closing; stopVpn's stopSelf is then a no-op during
        // destruction.
        if (tunnel != null) stopVpn()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_INTERVAL = "interval"
        const val ACTION_STOP = "com.evsanix.vpn.STOP"

        /** While the VPN runs: the wall-clock time of the break for ads, 0 for none; null once it stops. */
        val breakAt = MutableLiveData<Long?>()
    }
}
