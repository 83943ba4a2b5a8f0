/*
 * Hosts a Compose UI that shows the VPN state held in MainModel and lets the user start or stop
 * the VPN. MainScreen and MainView each keep a showInfo Uri state; while it is set, InfoPage
 * replaces the whole screen with a WebView until Back clears it. Both screens start the VPN
 * through rememberVpnStart, which gets the system VPN consent before calling model.startVpn. A
 * subscription flow that ends with RESULT_OK makes the model reload its config.
 */
package com.evsanix.vpn

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Switch
import androidx.tv.material3.Text
import com.evsanix.vpn.model.MainModel
import com.evsanix.vpn.ui.VpnView
import com.evsanix.vpn.ui.components.EllipsisMenu
import com.evsanix.vpn.ui.theme.VpnForDummiesTheme
import com.evsanix.vpn.ui.theme.typography

/**
 * Hosts MainScreen inside the app theme and keeps no state of its own; the screen's state lives in
 * MainModel and in Compose.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { VpnForDummiesTheme { MainScreen() } }
    }
}

/** The phone and tablet screen: VpnView with the app's callbacks. */
@Composable
fun MainScreen(model: MainModel = viewModel()) {
    // Null shows the main view; a Uri switches to InfoPage, whose Back handler sets it back to
    // null. Plain remember keeps it across recompositions but not across activity recreation.
    val showInfo: MutableState<Uri?> = remember { mutableStateOf(null) }
    val context = LocalContext.current
    // Called during composition because the launcher inside it must be registered there, not from
    // inside a click callback.
    val startVpn = rememberVpnStart(model)
    // A paid subscription changes this device's config, so it is fetched again.
    val subscribe = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any other result code, such as the user backing out, leaves the current config in place.
        if (it.resultCode == Activity.RESULT_OK) model.loadConfig()
    }

    if (showInfo.value != null) {
        InfoPage(showInfo)
    } else {
        VpnView(
            model = model,
            onStartVpn = { startVpn() },
            onStopVpn = model::stopVpn,
            onShowInfo = { showInfo.value = it.url },
            onPremiumClicked = { subscribe.launch(Intent(context, SubscriptionActivity::class.java)) },
        )
    }
}

@Composable
fun MainView(modifier: Modifier = Modifier, model: MainModel = viewModel()) {
    val showInfo: MutableState<Uri?> = remember { mutableStateOf(null) }
    // These initial values are shown until each LiveData emits; connectionName starts with the
    // wait_for_config text.
    val config by model.config.observeAsState(null)
    val connectionName by model.connectionName.observeAsState(stringResource(R.string.wait_for_config))
    val isReady by model.isReady.observeAsState(false)
    val switchPosition by model.switchPosition.observeAsState(false)
    val message by model.message.observeAsState("")
    val error by model.error.observeAsState("")
    val timer by model.timer.observeAsState("")

    val context = LocalContext.current
    val checkPermissionAndStartV2Ray = rememberVpnStart(model)

    if (showInfo.value != null) {
        InfoPage(showInfo)
    } else {
        // Created inside the else branch, so it is forgotten while InfoPage is shown, and
        // returning from InfoPage creates a new one that requests focus again.
        val requester = remember { FocusRequester() }
        // Runs once when this branch enters composition and moves focus to the Switch, which the
        // requester is attached to below.
        LaunchedEffect(requester, {
            requester.requestFocus()
        })

        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            EllipsisMenu(
                config,
                { showInfo.value = it.url },
                { context.startActivity(Intent(Intent.ACTION_VIEW, AppConfig.RATE_US)) },
                { context.startActivity(Intent(Intent.ACTION_VIEW, AppConfig.SUPPORT)) }
            )

            Column(
                modifier = modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceAround,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = connectionName, color = MaterialTheme.colorScheme.onBackground, style = typography.titleLarge)
                // Each line is drawn only when its value is non-null; an empty string still adds
                // an empty Text.
                if (message != null) Text(text = message!!, color = MaterialTheme.colorScheme.onBackground)
                if (error != null) Text(text = error!!, color = MaterialTheme.colorScheme.onBackground)
                if (timer != null) Text(text = timer!!, color = MaterialTheme.colorScheme.onBackground)
                // The switch does not hold its own position: checked follows model.switchPosition,
                // so it moves only once the model updates that value. It cannot be toggled until
                // isReady is true.
                Switch(checked = switchPosition!!, onCheckedChange = {
                    if (it) {
                        checkPermissionAndStartV2Ray()
                    } else {
                        model.stopVpn()
                    }
                }, modifier = Modifier.focusRequester(requester).focusable(), enabled = isReady!!)
            }
        }
    }
}

/**
 * Returns the switch's start action: it asks for the VPN consent where needed and then starts the VPN.
 */
@Composable
fun rememberVpnStart(model: MainModel): () -> Unit {
    val context = LocalContext.current
    val requestVpnPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                model.startVpn()
            }
        }
    val checkPermissionAndStartV2Ray = {
        val intent = VpnService.prepare(context)
        if (intent == null) {
            model.startVpn()
        } else {
            try {
                // The VPN starts only if the dialog returns RESULT_OK; declining does nothing.
                requestVpnPermission.launch(intent)
            } catch (e: ActivityNotFoundException) {
                model.setError(context.getString(R.string.device_not_supported))
            } catch (e: Throwable) {
                model.setError(e.message)
            }
        }
    }

    return checkPermissionAndStartV2Ray
}

/** Shows showInfo's page inside the app until Back closes it. */
@Composable
fun InfoPage(showInfo: MutableState<Uri?>) {
    // The factory runs once per view, so the page loads the Uri held when InfoPage first composes.
    AndroidView(factory = { WebView(it).apply { loadUrl(showInfo.value.toString()) } }, modifier = Modifier.wrapContentHeight())
    // Clearing the state makes the caller recompose back to its main view.
    BackHandler {
        showInfo.value = null
    }
}

/**
 * Builds MainView with the default viewModel(), the same as at runtime.
 */
@Preview(showBackground = true)
@Composable
fun MainViewPreview() {
    MainView()
}
