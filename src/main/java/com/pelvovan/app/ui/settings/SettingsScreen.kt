package com.pelvovan.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.theme.AppThemeMode
import com.pelvovan.app.ui.theme.actionDelete
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Settings: PRO, vibration, auto-send, theme, languages, privacy and deleting the account. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit, onNavigateToPro: () -> Unit) {
    val context = LocalContext.current
    val repository = remember { UserPreferencesRepository(context.applicationContext) }
    // Toasts follow the stored changes, so the work resumes on the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val isProUser = repository.isProUserFlow.collectAsState(initial = false)
    val vibrationEnabled = repository.vibrationEnabledFlow.collectAsState(initial = true)
    val autoSendEnabled = repository.autoSendEnabledFlow.collectAsState(initial = false)
    val currentThemeMode = repository.themeModeFlow.collectAsState(initial = AppThemeMode.LIGHT)
    val showThemeDialog = remember { mutableStateOf(false) }
    val showDeleteAccountDialog = remember { mutableStateOf(false) }
    val deleteAccountButton = remember { DeleteAccountButtonContent(showDeleteAccountDialog) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Configurações") }, navigationIcon = { SettingsBackIconContent(onBack)() }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
                ) {
                    SettingsCardContent(
                        onNavigateToPro, isProUser, vibrationEnabled, scope, repository,
                        autoSendEnabled, currentThemeMode, showThemeDialog, context
                    )
                }
            }
            item { with(deleteAccountButton) { invoke() } }
        }
    }

    if (showThemeDialog.value) {
        AlertDialog(
            onDismissRequest = { showThemeDialog.value = false },
            title = { Text("Temas") },
            text = {
                Column {
                    AppThemeMode.entries.forEach { mode ->
                        val choose = {
                            scope.launch {
                                SetThemeModeCoroutine(repository, mode)()
                                showThemeDialog.value = false
                            }
                            Unit
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable(onClick = choose),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = currentThemeMode.value == mode, onClick = choose)
                            Text(mode.label)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showThemeDialog.value = false }) { Text("Fechar") } }
        )
    }

    if (showDeleteAccountDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteAccountDialog.value = false },
            title = { Text("Apagar conta?") },
            text = { Text("Todos os seus dados (e-mails, livros importados, envios e PRO) serão apagados deste aparelho.") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { ClearAllDataCoroutine(repository, context, showDeleteAccountDialog)() }
                }) { Text("Apagar", color = actionDelete) }
            },
            dismissButton = { TextButton(onClick = { showDeleteAccountDialog.value = false }) { Text("Cancelar") } }
        )
    }
}
