package com.pelvovan.app.ui.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.theme.actionSuccess
import com.pelvovan.app.ui.theme.brandPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the Pix payment card: key to copy, device identification and WhatsApp receipt button.
internal class ProScreenCardContent(
    private val pixKey: String,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val deviceModel: String,
    private val deviceId: String
) : @Composable (ColumnScope) -> Unit {
    /**
     * Because the class implements a composable function type over ColumnScope, an instance can be
     * passed wherever a content lambda with a ColumnScope receiver is expected; each call lays out
     * the whole payment card from the five constructor values.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.QrCode,
                    null,
                    Modifier.size(24.dp),
                    tint = brandPrimary
                )

                Spacer(Modifier.width(8.dp))

                Text(
                    "Passo 1: Pagar via Pix",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            Spacer(Modifier.height(10.dp))

            Text(
                "Faça um Pix de R$ 4,99 para a chave abaixo (Celular):",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(8.dp))

            // The key box shows pixKey exactly as it was given to the constructor, and the copy
            // button copies that same string, so what the user reads matches what lands on the
            // clipboard.
            Surface(
                Modifier.fillMaxWidth(),
                RoundedCornerShape(10.dp),
                MaterialTheme.colorScheme.surfaceVariant
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(12.dp)
                ) {
                    // weight(1f) gives the label and key column all the width the copy button
                    // leaves over, so a long key wraps inside this column instead of pushing the
                    // button out of the row.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Chave PIX (Celular)",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            fontSize = 12.sp,
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            pixKey,
                            style = MaterialTheme.typography.bodyLarge.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                    // Puts the raw pixKey on the clipboard as plain AnnotatedString text, then
                    // shows a short confirmation toast using the constructor's context.
                    IconButton(onClick = { clipboardManager.setText(AnnotatedString(pixKey))
                        Toast.makeText(context, "Chave PIX copiada!", Toast.LENGTH_SHORT).show() }) {
                        Icon(Icons.Default.ContentCopy, null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            // A half-transparent fill plus a 1dp outline border marks this box apart from the key
            // box above, which has no border.
            Surface(
                Modifier.fillMaxWidth(),
                RoundedCornerShape(10.dp),
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
            ) {
                Column(Modifier.padding(12.dp)) {
                    Text(
                        "Etapa importante: identifique seu aparelho",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )

                    // The model and ID shown here are the same constructor values that go into the
                    // WhatsApp message below, so the user can check what will be sent.
                    Text("📱 Aparelho: $deviceModel",
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(" ID: $deviceId",
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }


            Spacer(Modifier.height(12.dp))

            // Builds the receipt message from deviceModel and deviceId, percent-encodes it with
            // Uri.encode so the newlines, spaces, emoji and "$" survive as the text query
            // parameter, and opens the https link with ACTION_VIEW, which lets the system pick an
            // app that handles such links.
            Button(
                onClick = {
                    val msg = "Olá! Acabei de fazer o Pix de R$ 4,99 para o VouLer no Kin PRO!\n\n📱 Aparelho: $deviceModel\n🔑 ID: $deviceId\n\nSegue o comprovante para ativação."
                    val url = "https://wa.me/5500000000000?text=${Uri.encode(msg)}"

                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(url)
                    )
                    try {
                        context.startActivity(
                            intent
                        )
                    } catch (e: Exception) {
                        // startActivity throws when no activity can take the intent; catching
                        // Exception here turns that, or any other launch failure, into a toast
                        // instead of a crash.
                        Toast.makeText(
                            context,
                            "Não foi possível abrir o WhatsApp",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = actionSuccess),
                content = {
                    Text(
                        "ENVIAR COMPROVANTE NO WHATSAPP",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = MaterialTheme.colorScheme.onPrimary,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            )
        }
    }

}

/**
 * Second card, an extension on ColumnScope that shares the class's name but has different
 * parameters. Every piece of screen state is a caller-owned MutableState, so writes here recompose
 * the caller. Two activation paths, remote and manual code, both set isCheckingKey to true and
 * clear keyError before launching a coroutine in the given scope. Nothing in this function sets
 * isCheckingKey back to false; the launched calls receive the state objects.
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

        // ── Main button: remote activation ──
        Button(
            onClick = {
                isCheckingKey.value = true
                keyError.value = null
                scope.launch {
                    // isCheckingKey is set before launch, outside the coroutine, so on the next
                    // recomposition both the remote and the manual buttons are disabled while this
                    // call runs.
                    activateDevice(preferencesRepository, deviceId, deviceModel, context, isCheckingKey, keyError)
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !isCheckingKey.value,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = brandPrimary),
        ) {
            // The label composable receives the checking flag itself rather than a fixed text.
            ActivateButtonLabel(isCheckingKey)
        }
        // The error line appears only while keyError is non-null. Pressing either activation
        // button clears it, and so does each edit of the code field.
        keyError.value?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        // ── Manual code toggle ──
        Spacer(Modifier.height(10.dp))
        // remember with no keys keeps one lambda across recompositions; it captures the
        // MutableState object, not its value, so each tap reads the current value and flips it
        // (false -> true -> false).
        val onToggle = remember {
            { showManualCodeInput.value = !showManualCodeInput.value }
        }

        TextButton(
            onClick = onToggle,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        ) {
            // The toggle label receives the same state, so its text can follow whether the input
            // section is open.
            ManualCodeToggleLabel(showManualCodeInput)
        }

        // ── Manual code input section ──
        if (showManualCodeInput.value) {
            Spacer(Modifier.height(6.dp))
            // Cached like onToggle; each keystroke stores the raw text and clears any error
            // message, so an old message disappears as soon as the user edits.
            val onValueChange = remember {
                { value: String -> inputKey.value = value; keyError.value = null }
            }
            // inputKey keeps exactly what was typed or pasted; trimming and uppercasing happen
            // only when the code is submitted, so the field never rewrites the user's text.
            OutlinedTextField(
                value = inputKey.value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Cole seu código de ativação aqui", style = MaterialTheme.typography.bodySmall) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.height(8.dp))
            // The code is trimmed and then uppercased before use, e.g. "  ab12-cd \n" becomes
            // "AB12-CD". Input made only of whitespace trims to "" and sets the error message
            // instead of starting a check.
            OutlinedButton(
                onClick = {
                    val clean = inputKey.value.trim().uppercase()
                    if (clean.isBlank()) {
                        keyError.value = "Por favor, digite sua chave de ativação."
                        // Returns from the onClick lambda only. isCheckingKey is never set on this
                        // path, so the buttons stay enabled for another try.
                        return@OutlinedButton
                    }
                    isCheckingKey.value = true
                    keyError.value = null
                    scope.launch {
                        // Passes the normalized code, not inputKey.value, so the entered text and
                        // the checked code can differ by case and surrounding whitespace. Unlike
                        // the remote path, deviceModel is not passed.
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
