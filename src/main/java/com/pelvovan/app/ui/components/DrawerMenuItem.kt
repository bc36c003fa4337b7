/*
 * Describes one drawer entry: a title and icon, plus an optional route and click action.
 */
package com.pelvovan.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class DrawerMenuItem(
    val title: String,
    val icon: ImageVector,
    val route: String? = null,
    val onClick: (() -> Unit)? = null
)
