package com.pelvovan.app.ui.theme

/**
 * Stored by name (see setThemeMode); the label is what the settings screen shows.
 */
enum class AppThemeMode(val label: String) {
    LIGHT("Claro"),
    DARK("Escuro"),
    SYSTEM("Padrão do Sistema")
}
