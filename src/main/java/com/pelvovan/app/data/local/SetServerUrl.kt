/*
 * Stores the URL string unchanged into caller-supplied mutable DataStore preferences.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Persists the sanitized server URL. */
internal fun setServerUrl(prefs: MutablePreferences, safeUrl: String) {
    prefs[UserPreferencesRepository.KEY_SERVER_URL] = safeUrl
}
