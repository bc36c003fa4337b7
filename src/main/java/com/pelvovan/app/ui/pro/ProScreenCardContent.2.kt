package com.pelvovan.app.ui.pro

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.theme.brandPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws the licence activation card. All state is owned by the caller, and both activation paths
 * share isCheckingKey and keyError, so a running check from either path disables both buttons.
 */
@Composable
internal fun ColumnScope.ProScreenCardContent(
    isCheckingKey: MutableState<Boolean>,
    scope: CoroutineScope,
    keyError: MutableState<String?>,
    preferencesRepository: UserPreferencesRepository,
    deviceId: String,
    deviceModel: String,
    context: Context,
    showManualCodeInput: MutableState<Boolean>,
    inputKey: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                imageVector = Icons.Default.WorkspacePremium,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = brandPrimary
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "Passo 2: Liberação da Licença",
                style = MaterialTheme.typography.titleMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "Assim que recebermos seu comprovante, seu aparelho é ativado remotamente em nosso sistema. Você não precisa digitar códigos!",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(Modifier.height(14.dp))
        val isChecking = isCheckingKey.value

        // ── Main button: remote activation ──
        Button(
            onClick = {
                isCheckingKey.value = true
                keyError.value = null
                scope.launch {
                    // The flag is set to true before launch so the button disables on this click,
                    // before the coroutine runs. Nothing in this handler sets it back to false;
                    // activateDevice receives both states.
                    activateDevice(preferencesRepository, deviceId, deviceModel, context, isCheckingKey, keyError)
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !isChecking,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = brandPrimary),
        ) {
            ActivateButtonLabel(isCheckingKey)
        }
        val keyErrorCurrent = keyError.value
        // The error line and its spacer appear only while an error is set.
        keyErrorCurrent?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        // ── Manual code toggle ──
        Spacer(Modifier.height(10.dp))
        // remember has no keys, so the first lambda is kept. It reads .value at each call, so it
        // stays current while the same state object is passed in.
        val onToggle = remember {
            { showManualCodeInput.value = !showManualCodeInput.value }
        }

        TextButton(
            onClick = onToggle,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        ) {
            ManualCodeToggleLabel(showManualCodeInput)
        }

        // ── Manual code input section ──
        if (showManualCodeInput.value) {
            Spacer(Modifier.height(6.dp))
            val inputKeyCurrent = inputKey.value
            val onValueChange = remember {
                { value: String -> inputKey.value = value; keyError.value = null }
            }
            OutlinedTextField(
                value = inputKeyCurrent,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Cole seu código de ativação aqui", style = MaterialTheme.typography.bodySmall) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = {
                    val clean = inputKey.value.trim().uppercase()
                    if (clean.isBlank()) {
                        keyError.value = "Por favor, digite sua chave de ativação."
                        // This returns from the click handler only. With a blank key, no coroutine
                        // starts and the checking flag stays unchanged.
                        return@OutlinedButton
                    }
                    isCheckingKey.value = true
                    keyError.value = null
                    scope.launch {
                        activateWithManualCode(
                            preferencesRepository, clean, deviceId,
                            context, isCheckingKey, keyError
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth().height(44.dp),
                enabled = !isCheckingKey.value,
                shape = RoundedCornerShape(10.dp),
            ) {
                Text("Validar Código Manualmente", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
