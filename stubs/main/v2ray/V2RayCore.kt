// Stand-in for the V2Ray proxy core, an engine that no registry serves: it takes the tunnel and the
// config URL and reports whether it runs; it moves no traffic.
package v2ray

import android.os.ParcelFileDescriptor

object V2RayCore {
    var tunnel: ParcelFileDescriptor? = null
        private set
    var configUrl: String? = null
        private set
    val isRunning get() = tunnel != null

    fun start(tunnel: ParcelFileDescriptor, configUrl: String) {
        this.tunnel = tunnel
        this.configUrl = configUrl
    }

    fun stop() {
        tunnel = null
    }
}
