/*
 * Top-bar back button that draws an arrow, mirrored in right-to-left layouts and tinted
 * onBackground, and passes taps straight to onBack without holding any state of its own.
 */
package com.pelvovan.app.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal class SettingsBackIconContent(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Voltar",
                tint = MaterialTheme.colorScheme.onBackground
            )
        }
    }
}
