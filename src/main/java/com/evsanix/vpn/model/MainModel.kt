/*
 * Holds the main screen's state as LiveData. On creation it loads the device's Config from the
 * Servitor API. It starts and stops V2RayVpnService through intents and turns the service's
 * breakAt into the switch position, a status message and a countdown. The intents only request
 * changes; the switch and message move only when breakAt changes. The forever-observer registered
 * in init has no lifecycle to remove it, so onCleared must.
 */
package com.evsanix.vpn.model

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.evsanix.vpn.R
import com.evsanix.vpn.V2RayVpnService
import com.evsanix.vpn.api.ServitorApiFactory
import com.evsanix.vpn.dto.Config
import com.evsanix.vpn.util.myDeviceId
import com.evsanix.vpn.util.servitorUrl
import kotlinx.coroutines.launch

class MainModel(application: Application) : AndroidViewModel(application) {
    val config = MutableLiveData<Config>()
    val connectionName = MutableLiveData<String>()
    val isReady = MutableLiveData(false)
    val switchPosition = MutableLiveData(false)
    val message = MutableLiveData<String?>(null)
    val error = MutableLiveData<String?>(null)
    val timer = MutableLiveData<String?>(null)

    private val app get() = getApplication<Application>()
    private val handler = Handler(Looper.getMainLooper())

    // Counts down to the break for ads once a second; a running premium VPN (0) has no timer.
    private val tick = object : Runnable {
        override fun run() {
            // A null breakAt (stopped) or 0 (premium) makes left negative, so the timer clears and
            // the tick isn't reposted.
            val left = (V2RayVpnService.breakAt.value ?: 0) - System.currentTimeMillis()
            // Rounds up: 61500 ms left gives 62 s, shown as "1:02", and 500 ms shows "0:01" rather
            // than "0:00".
            val seconds = (left + 999) / 1000
            timer.value = if (left > 0) "%d:%02d".format(seconds / 60, seconds % 60) else null
            if (left > 0) handler.postDelayed(this, 1000)
        }
    }

    private val onVpnState = Observer<Long?> { breakAt ->
        handler.removeCallbacks(tick)
        // The switch follows the service, not the user's tap, so it stays off if the start fails.
        switchPosition.value = breakAt != null
        message.value = app.getString(if (breakAt != null) R.string.started else R.string.stopped)
        tick.run()
    }

    init {
        // observeForever delivers a value already set at once, so a model created while the VPN
        // runs shows started straight away.
        V2RayVpnService.breakAt.observeForever(onVpnState)
        loadConfig()
    }

    fun loadConfig() {
        viewModelScope.launch {
            try {
                // Builds a new API client on every call; loadConfig can be called again to retry.
                val value = ServitorApiFactory().connect(app.servitorUrl).getConfig(app.myDeviceId)
                config.value = value
                // A URL ending in "#Amsterdam" names the connection Amsterdam; a URL with no
                // fragment is shown whole.
                connectionName.value = Uri.parse(value.url).fragment ?: value.url
                error.value = null
                // A later failed reload only sets error; the previous config and isReady stay.
                isReady.value = true
            } catch (e: Exception) {
                // No server, a non-2xx answer (HttpException) or a body that is no config.
                error.value = app.getString(R.string.config_error)
            }
        }
    }

    fun startVpn() {
        // Does nothing until a config has loaded.
        val value = config.value ?: return
        message.value = app.getString(R.string.starting)
        // The interval is passed in seconds; the service multiplies it by 1000.
        app.startService(
            Intent(app, V2RayVpnService::class.java)
                .putExtra(V2RayVpnService.EXTRA_URL, value.url)
                .putExtra(V2RayVpnService.EXTRA_INTERVAL, value.breakForAdsInterval)
        )
    }

    fun stopVpn() {
        message.value = app.getString(R.string.stopping)
        // Sent through startService so it reaches the running instance's onStartCommand.
        app.startService(Intent(app, V2RayVpnService::class.java).setAction(V2RayVpnService.ACTION_STOP))
    }

    fun setError(text: String?) {
        error.value = text
    }

    override fun onCleared() {
        V2RayVpnService.breakAt.removeObserver(onVpnState)
        handler.removeCallbacks(tick)
    }
}
