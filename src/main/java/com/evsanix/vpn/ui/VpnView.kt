/*
 * Builds the main VPN screen from a MainModel, reading five of its LiveData values as Compose
 * state so that any change recomposes the screen. The top bar holds a menu that can show info or
 * open the rate and support links. The body picks one of three views. Until a config arrives it
 * shows a waiting view with the current error; after that the config chooses between the premium
 * and free views. Starting, stopping and premium actions are not handled here but passed up
 * through the callback parameters.
 */
package com.evsanix.vpn.ui

import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evsanix.vpn.AppConfig
import com.evsanix.vpn.R
import com.evsanix.vpn.dto.Config
import com.evsanix.vpn.dto.Info
import com.evsanix.vpn.model.MainModel
import com.evsanix.vpn.ui.components.EllipsisMenu
import com.evsanix.vpn.ui.components.WaitingForConfig

/**
 * Every callback defaults to doing nothing. The model defaults to the one viewModel() returns for
 * the current owner, so callers may pass no arguments at all.
 */
@Composable
fun VpnView(
    modifier: Modifier = Modifier,
    model: MainModel = viewModel(),
    onStartVpn: (config: Config) -> Unit = {},
    onStopVpn: () -> Unit = {},
    onShowInfo: (info: Info) -> Unit = {},
    onPremiumClicked: () -> Unit = {},
) {
    // Описание настроек
    val configValue: Config? by model.config.observeAsState(null)
    // Положение переключателя
    val switchPositionValue by model.switchPosition.observeAsState(false)
    // Текущее сообщение
    val messageValue by model.message.observeAsState("")
    // Ошибка
    val errorValue by model.error.observeAsState("")
    // Таймер
    val timerValue by model.timer.observeAsState("")

    // The context is read here, in composable scope, because the menu lambdas below run later as
    // click handlers, where LocalContext cannot be read.
    val context = LocalContext.current

    Surface {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(id = R.string.app_name)) },
                    actions = {
                        EllipsisMenu(configValue, onShowInfo,
                            {
                                // Each link is opened with an ACTION_VIEW intent, leaving the
                                // choice of app to the system.
                                context.startActivity(Intent(Intent.ACTION_VIEW, AppConfig.RATE_US))
                            },
                            {
                                context.startActivity(Intent(Intent.ACTION_VIEW, AppConfig.SUPPORT))
                            },
                        )
                    }
                )
            },
            content = { padding ->
                configValue.let {
                    // The config starts as null through observeAsState(null), so the waiting view
                    // stays until the model emits a config.
                    if (it == null) {
                        WaitingForConfig(modifier = Modifier.padding(padding), error = errorValue)
                    } else {
                        Box(
                            modifier = Modifier.padding(padding)
                        ) {
                            // Zero selects the premium view, which gets the whole config. Any
                            // other interval, such as 30L, selects the free view, which gets no
                            // config and offers the premium action instead.
                            if (it.breakForAdsInterval == 0L) {
                                PremiumVpnView(
                                    config = it,
                                    position = switchPositionValue!!,
                                    message = messageValue,
                                    error = errorValue,
                                    timer = timerValue,
                                    onConnect = { onStartVpn(it) },
                                    onDisconnect = onStopVpn,
                                )
                            } else {
                                FreeVpnView(
                                    switchPosition = switchPositionValue!!,
                                    message = messageValue,
                                    error = errorValue,
                                    timer = timerValue,
                                    onStartVpn = { onStartVpn(it) },
                                    onStopVpn = onStopVpn,
                                    onPremiumClicked = onPremiumClicked,
                                )
                            }
                        }
                    }
                }
            },
        )
    }
}
