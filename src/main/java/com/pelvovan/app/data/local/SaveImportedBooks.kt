package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Persists library book JSON directly to DataStore prefs. */
internal fun saveImportedBooks(prefs: MutablePreferences, json: String) {
    // Overwrites the whole stored list, so pass the complete serialized library.
    prefs[UserPreferencesRepository.KEY_IMPORTED_BOOKS] = json
}
