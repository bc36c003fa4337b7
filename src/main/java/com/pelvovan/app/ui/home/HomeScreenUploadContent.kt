/*
 * Shows a modal progress dialog while HomeUiState reports an upload, and hides it otherwise. The
 * dialog wrapper checks the flag and hosts the content, which reads every value it shows from the
 * same State: a title with the batch position, an optional book title, a progress bar, the
 * percentage, megabyte counts and a large-file notice. Reading uiState.value during composition
 * subscribes both functions to the state, so the dialog redraws as upload fields change.
 */
package com.pelvovan.app.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.pelvovan.app.ui.theme.brandPrimary
import com.pelvovan.app.ui.theme.brandSecondary

import java.util.Locale

/** Conteúdo de upload — CloudUpload + porcentagem + MB + aviso de arquivo grande */
@Composable
private fun HomeScreenUploadContent(uiState: State<HomeUiState>) {
            // Children stack from the top and are centred horizontally, so the icon, titles and
            // notice line up under one another inside the 24dp padding.
            Column(modifier = Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // Ícone simples, sem animação
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .clip(CircleShape)
                        .background(brandSecondary.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.CloudUpload,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = brandPrimary
                    )
                }

                Spacer(Modifier.height(14.dp))
                // A batch title is used only when more than one item is queued, e.g. index 2 and
                // total 3 give "Enviando (2 de 3)..."; the index is shown as stored, with no
                // offset added.
                val totalCount = uiState.value.batchTotalCount
                val currentIndex = uiState.value.batchCurrentIndex
                val title = if (totalCount > 1)
                    "Enviando ($currentIndex de $totalCount)..."
                else
                    "Enviando para o Kindle..."
                Text(title, style = MaterialTheme.typography.titleMedium.copy(color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold))

                // The book-title line and its spacer appear only when a title is set, and it is
                // cut to two lines with an ellipsis.
                uiState.value.uploadProgressBookTitle?.let {
                    Spacer(Modifier.height(4.dp))
                    Text(it, style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Medium), maxLines = 2, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
                }

                Spacer(Modifier.height(16.dp))
                // The progress is clamped so that out-of-range values, e.g. 1.2 or -0.1, draw as
                // 1.0 or 0.0; the same clamped value feeds the bar and the percentage so the two
                // always agree.
                val progress = uiState.value.uploadProgress.coerceIn(0f, 1f)
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                    color = brandPrimary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                )

                Spacer(Modifier.height(8.dp))
                // toInt truncates, so 0.456 shows as 45% and 100% appears only at exactly 1.0.
                val pct = (progress * 100).toInt()
                val sentBytes = uiState.value.uploadBytesSent
                val totalBytes = uiState.value.uploadTotalBytes
                // Bytes are divided by 1024 twice as floats so fractions survive, e.g. 5,242,880
                // bytes becomes 5.0 MB.
                val sentMb = sentBytes / 1024f / 1024f
                val totalMb = totalBytes / 1024f / 1024f
                // Locale.US forces a dot as the decimal separator with one decimal place, whatever
                // the device locale.
                val fmtMb = { mb: Float -> String.format(Locale.US, "%.1f", mb) }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("$pct%", color = brandPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    // The size text is omitted when the total is zero or less, so an unknown size
                    // never shows as "0.0 MB / 0.0 MB".
                    if (totalBytes > 0) {
                        Text("${fmtMb(sentMb)} MB / ${fmtMb(totalMb)} MB", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                }

                // The notice appears if the state flag is set or if the total exceeds 10 MiB
                // (10,485,760 bytes); either condition is enough on its own.
                if (uiState.value.isLargeFile || (totalBytes > 10 * 1024 * 1024)) {
                    Spacer(Modifier.height(14.dp))
                    Surface(color = brandSecondary.copy(alpha = 0.35f), shape = RoundedCornerShape(10.dp), border = BorderStroke(1.dp, brandPrimary.copy(alpha = 0.5f))) {
                        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.Top) {
                            Icon(Icons.Default.Info, contentDescription = null, tint = brandPrimary, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Column {
                                Text("Arquivo grande", color = brandPrimary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                Text("Pode demorar. Mantenha ativo.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
}

/** The upload dialog, shown while a book is being sent; it can't be dismissed. */
@Composable
fun HomeScreenUploadDialog(uiState: State<HomeUiState>) {
    // Returning before composing the Dialog removes it from composition as soon as the flag turns
    // false.
    if (!uiState.value.isUploading) return
    // The empty dismiss handler ignores back presses and outside taps, so only clearing
    // isUploading closes the dialog.
    Dialog(onDismissRequest = {}) {
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
            HomeScreenUploadContent(uiState)
        }
    }
}
