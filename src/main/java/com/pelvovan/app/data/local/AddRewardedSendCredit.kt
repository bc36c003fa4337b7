/*
 * Grants one extra rewarded credit for today, first zeroing both per-day counters when the stored
 * date is not today.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Adds one rewarded credit; resets daily count when the day rolls over. */
internal fun addRewardedSendCredit(prefs: MutablePreferences, today: String) {
    val lastDate = prefs[UserPreferencesRepository.KEY_LAST_SEND_DATE] ?: ""
    // A stale or missing date restarts credits at zero, so yesterday's 2 becomes 0, then 1.
    val currentExtra = if (lastDate == today) prefs[UserPreferencesRepository.KEY_EXTRA_REWARDED_CREDITS] ?: 0 else 0
    val currentCount = if (lastDate == today) prefs[UserPreferencesRepository.KEY_DAILY_SENDS_COUNT] ?: 0 else 0
    prefs[UserPreferencesRepository.KEY_LAST_SEND_DATE] = today
    prefs[UserPreferencesRepository.KEY_EXTRA_REWARDED_CREDITS] = currentExtra + 1
    prefs[UserPreferencesRepository.KEY_DAILY_SENDS_COUNT] = currentCount
}
