/*
 * Counts one send for today, first zeroing both per-day counters when the stored date is not
 * today.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Increments today's send count; resets per-day counter when the date changes. */
internal fun recordSend(prefs: MutablePreferences, today: String) {
    val lastDate = prefs[UserPreferencesRepository.KEY_LAST_SEND_DATE] ?: ""
    // On the same day a count of 3 becomes 4; on a new day the result is count 1, extra 0.
    val currentCount = if (lastDate == today) prefs[UserPreferencesRepository.KEY_DAILY_SENDS_COUNT] ?: 0 else 0
    val currentExtra = if (lastDate == today) prefs[UserPreferencesRepository.KEY_EXTRA_REWARDED_CREDITS] ?: 0 else 0
    prefs[UserPreferencesRepository.KEY_LAST_SEND_DATE] = today
    prefs[UserPreferencesRepository.KEY_DAILY_SENDS_COUNT] = currentCount + 1
    prefs[UserPreferencesRepository.KEY_EXTRA_REWARDED_CREDITS] = currentExtra
}
