/*
 * Renders an overflow icon button that opens a dropdown of app actions and build details. One
 * remembered boolean controls the menu: the icon sets it, and dismissing the menu or clicking any
 * item clears it. The licenses and privacy items pass prebuilt Info values to onShowInfo, while
 * the rating and support items only call their lambdas. Below a divider, read-only text shows the
 * last update date, the version and, when the config URL has a fragment, the server name.
 */
package com.evsanix.vpn.ui.components

import android.net.Uri
import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evsanix.vpn.AppConfig
import com.evsanix.vpn.R
import com.evsanix.vpn.dto.Config
import com.evsanix.vpn.dto.Info
import com.evsanix.vpn.ui.theme.typography
import java.text.DateFormat
import java.util.Date

@Composable
fun EllipsisMenu(
    config: Config?,
    onShowInfo: (info: Info) -> Unit,
    onRateUs: () -> Unit,
    onSupport: () -> Unit,
) {
    // Package info is read again on every recomposition because it is not remembered; the code
    // uses only versionName, longVersionCode and lastUpdateTime from it.
    val buildInfo = LocalContext.current.packageManager.getPackageInfo(LocalContext.current.packageName, 0)
    // longVersionCode exists only from API 28 (P), so older devices pass an empty string as the
    // second format argument. The string template turns a null versionName into the text null
    // instead of failing.
    val version = stringResource(
        R.string.version,
        "${buildInfo.versionName}",
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) buildInfo.longVersionCode else ""
    )
    // lastUpdateTime is in epoch milliseconds and is shown as a date in the default locale's
    // style, with no time.
    val lastUpdated = stringResource(
        R.string.last_update,
        DateFormat.getDateInstance().format(Date(buildInfo.lastUpdateTime))
    )

    // remember keeps the expanded flag across recompositions, but it starts as false again when
    // the composable re-enters composition.
    var showMenu by remember { mutableStateOf(false) }

    // Both Info values are built on every recomposition and passed to onShowInfo unchanged.
    val licenses = Info(AppConfig.LICENSES, stringResource(R.string.licenses))
    val policies = Info(AppConfig.PRIVATE_POLICY, stringResource(R.string.private_policy))

    Box {
        IconButton(onClick = { showMenu = true }) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = stringResource(R.string.additional_functions)
            )
        }

        // Each item clears showMenu before calling its callback, so the menu is already collapsing
        // if that callback opens another screen or dialog.
        DropdownMenu(
            expanded = showMenu,
            onDismissRequest = { showMenu = false },
        ) {
            // Лицензии
            DropdownMenuItem(
                text = { Text(stringResource(R.string.licenses), style = typography.bodyLarge) },
                onClick = {
                    showMenu = false
                    onShowInfo(licenses)
                },
            )

            // Политика конфиденциальности
            DropdownMenuItem(
                text = { Text(stringResource(R.string.private_policy), style = typography.bodyLarge) },
                onClick = {
                    showMenu = false
                    onShowInfo(policies)
                },
            )

            DropdownMenuItem(
                text = { Text(stringResource(R.string.rate_me), style = typography.bodyLarge) },
                onClick = {
                    showMenu = false
                    onRateUs()
                },
                trailingIcon = {
                    Icon(Icons.Filled.Star, contentDescription = stringResource(R.string.rate_me))
                },
            )

            DropdownMenuItem(
                text = { Text(stringResource(R.string.support), style = typography.bodyLarge) },
                onClick = {
                    showMenu = false
                    onSupport()
                },
                trailingIcon = {
                    Icon(Icons.Filled.Favorite, contentDescription = stringResource(R.string.support))
                },
            )

            // The lines below are plain Text, not menu items, so tapping them neither closes the
            // menu nor starts any action.
            HorizontalDivider()

            Spacer(Modifier.size(8.dp))

            // Время обновления
            Text(text = lastUpdated, style = typography.bodySmall, modifier = Modifier
                .align(Alignment.End)
                .padding(horizontal = 16.dp))

            // Версия приложения
            Text(text = version, style = typography.bodyMedium, modifier = Modifier
                .align(Alignment.End)
                .padding(horizontal = 16.dp))
            // The server label is the URI fragment, the part after #. For example, a url ending in
            // #Frankfurt shows Frankfurt. A null config, a null url or a URL without a fragment
            // skips this line.
            config?.url?.let { Uri.parse(it).fragment }?.let { server ->
                Text(text = stringResource(R.string.server, server), style = typography.bodyMedium, modifier = Modifier
                    .align(Alignment.End)
                    .padding(horizontal = 16.dp))
            }
        }
    }
}
