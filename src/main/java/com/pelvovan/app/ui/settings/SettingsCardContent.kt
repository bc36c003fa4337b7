/*
 * Builds the body of a settings card as a vertical list of rows separated by dividers. Each row
 * reads the State values passed in, so the card recomposes when they change. The two switches
 * write their new value through UserPreferencesRepository in a coroutine on the given scope and
 * change no local state. The theme row only raises the showThemeDialog flag for the caller to act
 * on. The PRO row hands its click to onNavigateToPro, and the language and privacy rows only show
 * a toast.
 */
package com.pelvovan.app.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.theme.AppThemeMode
import com.pelvovan.app.ui.theme.brandPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope so the caller must place it inside a Column, but it lays its rows out in
 * its own padded Column. All settings come in as read-only State, and changes go out only through
 * repository, showThemeDialog or onNavigateToPro.
 */
@Composable
fun ColumnScope.SettingsCardContent(
    onNavigateToPro: () -> Unit,
    isProUser: State<Boolean>,
    vibrationEnabled: State<Boolean>,
    scope: CoroutineScope,
    repository: UserPreferencesRepository,
    autoSendEnabled: State<Boolean>,
    currentThemeMode: State<AppThemeMode>,
    showThemeDialog: MutableState<Boolean>,
    context: Context
) {
    // The PRO badge text depends only on isProUser.value, and the price label appears whenever
    // that value is false.
    Column(modifier = Modifier.padding(16.dp)) {
        // --- Versão PRO ---
        SettingsRow(
            icon = Icons.Default.WorkspacePremium,
            title = "Versão PRO (Ilimitada)",
            subtitle = "Envios diários ilimitados sem anúncios",
            badgeText = if (isProUser.value) "ATIVO 👑" else "R$ 4,99",
            onClick = onNavigateToPro
        )

        // The same outline-colored divider with 12dp of vertical padding sits between each pair of
        // rows.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.outline
        )

        // --- Vibração ao enviar ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Vibration,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1f lets the label take the remaining width, which pushes the switch to the
            // right edge of the row.
            Text(
                text = "Vibração ao enviar",
                style = MaterialTheme.typography.titleMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                ),
                modifier = Modifier.weight(1f)
            )
            // The switch shows only what vibrationEnabled holds. Toggling it sets no local value,
            // so the thumb moves only once the passed State itself changes.
            Switch(
                checked = vibrationEnabled.value,
                onCheckedChange = { enabled ->
                    scope.launch {
                        // This is called inside scope.launch, so the write runs in a coroutine and
                        // never blocks the click handler.
                        repository.setVibrationEnabled(enabled)
                    }
                },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = brandPrimary)
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.outline
        )
        
        // --- Envio Automático ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = null,
                tint = brandPrimary
            )
            Spacer(modifier = Modifier.width(12.dp))
            // The weighted Column takes the width left between the icon and the switch, so a long
            // subtitle wraps instead of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Envio Automático",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold
                    )
                )
                Text(
                    text = "Enviar automaticamente livros ao serem adicionados",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                )
            }
            // This follows the same pattern as the vibration switch. The checked value comes from
            // autoSendEnabled, and a toggle only launches repository.setAutoSendEnabled with the
            // new value.
            Switch(
                checked = autoSendEnabled.value,
                onCheckedChange = { enabled ->
                    scope.launch {
                        repository.setAutoSendEnabled(enabled)
                    }
                },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = brandPrimary)
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.outline
        )

        // --- Temas ---
        val themeText = when (currentThemeMode.value) {
            // This when is used as an expression with no else branch, so it must cover every
            // AppThemeMode value, and adding a mode requires a new label here.
            AppThemeMode.LIGHT -> "Claro"
            AppThemeMode.DARK -> "Escuro"
            AppThemeMode.SYSTEM -> "Padrão do Sistema"
        }
        // remember with no keys keeps the lambda built in the first composition, so it sets the
        // showThemeDialog instance passed at that time. Showing the dialog is left to whatever
        // reads that flag.
        SettingsRow(
            icon = Icons.Default.DarkMode,
            title = "Temas",
            badgeText = themeText,
            onClick = remember { { showThemeDialog.value = true } }
        )

        // The language row below changes no setting, and its click only shows a short toast naming
        // the fixed language.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.outline
        )

        // --- Línguas ---
        SettingsRow(
            icon = Icons.Default.Language,
            title = "Línguas",
            badgeText = "Português do Brasil",
            onClick = { 
                Toast.makeText(context, "Idioma: Português do Brasil", Toast.LENGTH_SHORT).show()
            }
        )

        // Clicking the privacy row only shows a short toast through the passed context.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.outline
        )

        // --- Política de Privacidade ---
        SettingsRow(
            icon = Icons.Default.PrivacyTip,
            title = "Política de Privacidade",
            onClick = { 
                Toast.makeText(context, "Abrindo Política de Privacidade...", Toast.LENGTH_SHORT).show()
            }
        )
    }
}
