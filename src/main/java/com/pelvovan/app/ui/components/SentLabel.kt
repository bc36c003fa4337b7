package com.pelvovan.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Label shown on a book card once the book has been sent
internal val sentLabel: @Composable () -> Unit = {
    Text(
        text = "✓ ENVIADO",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color(0xFF15803D),
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
