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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvovan.app.ui.theme.actionSuccess
import com.pelvovan.app.ui.theme.brandPrimary

// Content of the Pix payment card: key to copy, device identification and WhatsApp receipt button.
internal class ProScreenCardContent(
    private val pixKey: String,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val deviceModel: String,
    private val deviceId: String
) : @Composable (ColumnScope) -> Unit {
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

            // The amount here must stay in sync with the amount written into the WhatsApp message
            // below.
            Text(
                "Faça um Pix de R$ 4,99 para a chave abaixo (Celular):",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(8.dp))

            // The full-width box groups the key with its copy button.
            Surface(
                Modifier.fillMaxWidth(),
                RoundedCornerShape(10.dp),
                MaterialTheme.colorScheme.surfaceVariant
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(12.dp)
                ) {
                    // weight(1f) gives the label and key all the width left over, so a long key
                    // wraps here and the copy button stays at the row's end.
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
                        // Shown as is, so what the user reads is the same string that gets copied.
                        Text(
                            pixKey,
                            style = MaterialTheme.typography.bodyLarge.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                    // Copies exactly the pixKey string that is displayed, with no formatting. The
                    // toast confirms the copy, since the button gives no other feedback.
                    IconButton(onClick = { clipboardManager.setText(AnnotatedString(pixKey))
                        Toast.makeText(context, "Chave PIX copiada!", Toast.LENGTH_SHORT).show() }) {
                        Icon(Icons.Default.ContentCopy, null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            // A half-transparent fill and an outline set this box apart from the key box above and
            // draw attention to the identification step.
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

                    Text("📱 Aparelho: $deviceModel",
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // This is the same ID sent in the WhatsApp message, so the user can check that
                    // the two match.
                    Text(" ID: $deviceId",
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }


            Spacer(Modifier.height(12.dp))

            // The message repeats the amount and the device model and ID shown above so the
            // receipt can be matched to this device. Uri.encode escapes the spaces, line breaks,
            // emoji and "$" so the whole text survives as the single "text" query parameter.
            Button(
                onClick = {
                    val msg = "Olá! Acabei de fazer o Pix de R$ 4,99 para o VouLer no Kin PRO!\n\n📱 Aparelho: $deviceModel\n🔑 ID: $deviceId\n\nSegue o comprovante para ativação.";
                    val url = "https://wa.me/5500000000000?text=${Uri.encode(msg)}";

                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(url)
                    )
                    try {
                        context.startActivity(
                            intent
                        )
                    } catch (e: Exception) {
                        // Any failure to start the activity, for example when nothing can handle
                        // the link, shows this toast instead of crashing the screen.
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
