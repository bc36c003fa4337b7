package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Persists recipient email JSON directly to DataStore prefs. */
internal fun saveKindleEmails(prefs: MutablePreferences, json: String) {
    // Overwrites the whole stored list, so pass every recipient, not one.
    prefs[UserPreferencesRepository.KEY_KINDLE_EMAILS] = json
}
