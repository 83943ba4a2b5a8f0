/*
 * Wraps a Material 3 switch so that it asks for focus when it first enters composition and draws a
 * golden border while it holds focus. The switch is controlled: it shows the position the caller
 * passes and only reports a toggle through the on or off callback. It moves only when the caller
 * recomposes it with a new position.
 */
package com.evsanix.vpn.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.focusable
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

import com.evsanix.vpn.ui.theme.golden

@Composable
fun Switcher(position: Boolean, on: () -> Unit = {}, off: () -> Unit = {}) {
  val focusRequester = remember { FocusRequester() }
  // Keyed on the remembered requester, so the focus request runs once when the switch enters
  // composition and does not repeat on recomposition.
  LaunchedEffect(focusRequester) { focusRequester.requestFocus() }

  // Held in state so that a focus change recomposes the switch with the new border color.
  val focusColor = remember { mutableStateOf(Color.Transparent) }

  // The toggle's new value picks the callback: true calls on, false calls off.
  Switch(position,
      { if (it) on() else off() },
      modifier = Modifier
          .onFocusChanged { state -> focusColor.value = if (state.isFocused) golden else Color.Transparent }
          .focusRequester(focusRequester)
          .focusable(),
      colors = SwitchDefaults.colors(
          checkedBorderColor = focusColor.value,
          uncheckedBorderColor = focusColor.value,
      ))
}

/**
 * Renders the switch turned on, inside a surface, on a 4K TV in landscape and on a night-mode
 * tablet with larger fonts.
 */
@Preview(
    uiMode = Configuration.UI_MODE_TYPE_TELEVISION or Configuration.UI_MODE_NIGHT_YES,
    device = "spec:parent=tv_4k,orientation=landscape")
@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES, device = Devices.TABLET, fontScale = 1.3f)
@Composable
fun PreviewSwitcher() {
  Surface { Switcher(true) }
}
