package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Clears all stored preferences. */
internal fun clearAllData(prefs: MutablePreferences) {
    // Removes every key in these preferences, not only the book data.
    prefs.clear()
}
