// Stand-in for the platform's tunnel device, which Robolectric lacks (its VpnService.Builder.establish()
// gives null): establish() gives a descriptor of a temporary file, so the app's own code runs unchanged.
// robolectric.properties registers it for the tests and the start.
package com.evsanix.vpn.stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

@Implements(VpnService.Builder::class)
class ShadowTunnelBuilder {
    /**
     * This always gives a descriptor; the platform gives null without VPN consent.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}
