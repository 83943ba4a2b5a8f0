package com.evsanix.vpn.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evsanix.vpn.ui.theme.typography

/** The time left until the break for ads. */
@Composable
fun Countdown(timer: String) = Text(timer, style = typography.displaySmall)
