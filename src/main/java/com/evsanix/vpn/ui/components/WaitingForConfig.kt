/*
 * Shows a waiting screen while the app has no config. A large title, an optional error message and
 * a greyed-out switch are spread over the full height and centred across it. A caller passes its
 * own modifier, which still fills the available space, and passes an error string when there is
 * one.
 */
package com.evsanix.vpn.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

import com.evsanix.vpn.R
import com.evsanix.vpn.ui.theme.typography

@Composable
fun WaitingForConfig(modifier: Modifier = Modifier, error: String? = null) {
  // SpaceAround gives equal space around each child, so the layout stays balanced with or without
  // the error line.
  Column(
      modifier = modifier.fillMaxSize(),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.SpaceAround) {
        Text(
            text = stringResource(id = R.string.wait_for_config),
            style = typography.titleLarge,
        )
        // A failed fetch shows why the config doesn't come.
        error?.let { Text(it) }
        // Always off and disabled, with a no-op handler, so the control is visible but cannot be
        // toggled yet.
        Switch(checked = false, onCheckedChange = {}, enabled = false)
      }
}

@Preview(
    uiMode = Configuration.UI_MODE_TYPE_TELEVISION or Configuration.UI_MODE_NIGHT_YES,
    device = "spec:parent=tv_4k,orientation=landscape")
@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES, device = Devices.TABLET, fontScale = 1.3f)
@Composable
fun PreviewWaitingForConfig() {
  // With no error passed, this preview shows only the title and the disabled switch.
  Surface { WaitingForConfig() }
}
