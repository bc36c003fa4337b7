/*
 * Writes the Pro status flag into caller-supplied mutable DataStore preferences.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Persists Pro user status. */
internal fun setProUser(prefs: MutablePreferences, isPro: Boolean) {
    prefs[UserPreferencesRepository.KEY_IS_PRO_USER] = isPro
}
