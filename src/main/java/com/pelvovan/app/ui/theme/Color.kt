package com.pelvovan.app.ui.theme

import androidx.compose.ui.graphics.Color

val brandPrimary = Color(0xFFEA580C)
val brandSecondary = Color(0xFFFED7AA)

val actionDelete = Color(0xFFDC2626)
val actionReport = Color(0xFF2563EB)
val actionSuccess = Color(0xFF16A34A)

// Format badges: dark text on a light fill of the same hue.
val formatEpub = Color(0xFF15803D)
val formatEpubBg = Color(0xFFDCFCE7)
val formatPdf = Color(0xFFB91C1C)
val formatPdfBg = Color(0xFFFEE2E2)
val formatMobi = Color(0xFF1D4ED8)
val formatMobiBg = Color(0xFFDBEAFE)

val AccentYellow = Color(0xFFEAB308)
val BlueAccent = Color(0xFF3B82F6)
val EmeraldGreen = Color(0xFF10B981)
val PrimaryOrange = Color(0xFFF97316)
