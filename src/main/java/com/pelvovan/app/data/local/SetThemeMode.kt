package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.pelvovan.app.ui.theme.AppThemeMode

/** Persists the theme preference by enum name. */
internal fun setThemeMode(prefs: MutablePreferences, mode: AppThemeMode) {
    // Saves the constant's name, so renaming a constant changes what is stored.
    prefs[UserPreferencesRepository.KEY_THEME_MODE] = mode.name
}
