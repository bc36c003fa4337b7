package com.pelvovan.app.ui.pro

import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.settings.SettingsBackIconContent
import com.pelvovan.app.ui.theme.actionSuccess
import com.pelvovan.app.ui.theme.brandPrimary
import kotlinx.coroutines.Dispatchers

/** The Pix key (a mobile number) that receives the PRO payment. */
const val PIX_KEY = "+5500000000000"

/** PRO: what it gives, payment by Pix and the activation of this device. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val repository = remember { UserPreferencesRepository(context.applicationContext) }
    // Toasts follow the stored changes, so the work resumes on the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val clipboardManager = LocalClipboardManager.current
    val isProUser = repository.isProUserFlow.collectAsState(initial = false)
    // The same identification that HomeViewModel.pingDevice sends to the server.
    val deviceId = remember {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_device"
    }
    val deviceModel = "${Build.MANUFACTURER.replaceFirstChar { it.uppercase() }} ${Build.MODEL}"
    val isCheckingKey = remember { mutableStateOf(false) }
    val keyError = remember { mutableStateOf<String?>(null) }
    val showManualCodeInput = remember { mutableStateOf(false) }
    val inputKey = remember { mutableStateOf("") }
    val pixCard = remember(clipboardManager) {
        ProScreenCardContent(PIX_KEY, clipboardManager, context, deviceModel, deviceId)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Seja PRO") },
                navigationIcon = { SettingsBackIconContent(onBack)() }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        if (isProUser.value) "👑 Você é PRO! Obrigado pelo apoio." else "Versão PRO por R$ 4,99",
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                        color = if (isProUser.value) actionSuccess else brandPrimary
                    )
                    Text("✓ Envios ilimitados para o Kindle\n✓ Sem anúncios\n✓ Envio automático dos livros importados")
                }
            }
            if (!isProUser.value) {
                Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) { pixCard(this) }
                Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
                    ProScreenCardContent(
                        isCheckingKey, scope, keyError, repository, deviceId, deviceModel,
                        context, showManualCodeInput, inputKey
                    )
                }
            }
        }
    }
}

/** The remote activation button's content: a spinner while the server is asked. */
@Composable
internal fun ActivateButtonLabel(isCheckingKey: MutableState<Boolean>) {
    if (isCheckingKey.value) {
        CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("JÁ PAGUEI, ATIVAR MEU APARELHO", fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun ManualCodeToggleLabel(showManualCodeInput: MutableState<Boolean>) {
    Text(if (showManualCodeInput.value) "Ocultar código manual" else "Tenho um código de ativação")
}
