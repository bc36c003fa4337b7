/*
 * Lazy-list item that renders the main settings card: a PRO row, two preference switches and a
 * theme row, separated by dividers. Every displayed value is read from a State passed in, so the
 * card recomposes when those states change. The switches do not change state themselves; they
 * launch repository writes on the given scope, and what they show comes only from the passed-in
 * states. The PRO and theme rows only call onNavigateToPro or set showThemeDialogState to true.
 */
package com.pelvovan.app.ui.settings

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Vibration
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.theme.AccentYellow
import com.pelvovan.app.ui.theme.AppThemeMode
import com.pelvovan.app.ui.theme.BlueAccent
import com.pelvovan.app.ui.theme.EmeraldGreen
import com.pelvovan.app.ui.theme.PrimaryOrange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SettingsItemContent(
    private val onNavigateToPro: () -> Unit,
    private val isProUserState: State<Boolean>,
    private val vibrationEnabledState: State<Boolean>,
    private val scope: CoroutineScope,
    private val preferencesRepository: UserPreferencesRepository,
    private val autoSendEnabledState: State<Boolean>,
    private val currentThemeModeState: State<AppThemeMode>,
    private val showThemeDialogState: MutableState<Boolean>,
    private val context: Context
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
        ) {
            Column {
                // The subtitle depends on isProUserState: when it is true it reads "Membro PRO
                // ativo", otherwise it shows the premium pitch. The row is clickable in both
                // cases, so PRO users also reach onNavigateToPro.
                SettingItem(
                    icon = Icons.Outlined.Star,
                    iconTint = PrimaryOrange,
                    title = "Seja PRO",
                    subtitle = if (isProUserState.value) "Membro PRO ativo" else "Funções premium, histórico e personalização",
                    onClick = onNavigateToPro
                )

                // Dividers go only between rows, never after the last one.
                SettingsDivider()

                // The checked value mirrors vibrationEnabledState, so the switch flips only when
                // that state changes, not on the tap itself. The callback receives the toggled
                // value, launches the write on scope and returns at once.
                SettingsSwitchItem(
                    icon = Icons.Outlined.Vibration,
                    iconTint = EmeraldGreen,
                    title = "Vibração ao copiar",
                    subtitle = "Feedback háptico ao copiar o texto",
                    checked = vibrationEnabledState.value,
                    onCheckedChange = { enabled ->
                        scope.launch { preferencesRepository.setVibrationEnabled(enabled) }
                    }
                )

                SettingsDivider()

                // This uses the same pattern with autoSendEnabledState and setAutoSendEnabled. The
                // "\n" in the subtitle splits it onto two lines.
                SettingsSwitchItem(
                    icon = Icons.Outlined.ContentPaste,
                    iconTint = BlueAccent,
                    title = "Auto-colar ao enviar link",
                    subtitle = "Funciona sem root via Acessibilidade.\nDesative para colar manualmente.",
                    checked = autoSendEnabledState.value,
                    onCheckedChange = { enabled ->
                        scope.launch {
                            preferencesRepository.setAutoSendEnabled(enabled)
                        }
                    }
                )

                SettingsDivider()

                // The subtitle shows the label of the current AppThemeMode. A tap only raises
                // showThemeDialogState; picking and saving a mode happen wherever that flag is
                // observed.
                SettingItem(
                    icon = Icons.Outlined.DarkMode,
                    iconTint = AccentYellow,
                    title = "Tema",
                    subtitle = currentThemeModeState.value.label,
                    onClick = { showThemeDialogState.value = true }
                )
            }
        }
    }
}
