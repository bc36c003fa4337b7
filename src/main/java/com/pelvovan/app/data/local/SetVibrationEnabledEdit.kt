/*
 * Stores the vibration flag on the given mutable preferences, as inside a DataStore edit.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setVibrationEnabledEdit(prefs: MutablePreferences, enabled: Boolean) {
    prefs[UserPreferencesRepository.KEY_VIBRATION_ENABLED] = enabled
}
