/*
 * Writes the auto-send on/off flag into caller-supplied mutable DataStore preferences.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Persists whether auto-send is enabled. */
internal fun setAutoSendEnabled(prefs: MutablePreferences, enabled: Boolean) {
    prefs[UserPreferencesRepository.KEY_AUTO_SEND] = enabled
}
