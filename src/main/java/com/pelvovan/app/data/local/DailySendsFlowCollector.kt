/*
 * Maps each Preferences snapshot to a triple of today's send count, today's effective limit and
 * the pro flag, then forwards it downstream.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DailySendsFlowCollector(
    private val collector: FlowCollector<Triple<Int, Int, Boolean>>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as not pro.
        val isPro = value[UserPreferencesRepository.KEY_IS_PRO_USER] ?: false
        val todayStr = repository.getTodayDateString()
        val storedDate = value[UserPreferencesRepository.KEY_LAST_SEND_DATE] ?: ""
        // Count and credits apply only when the stored date equals today's string. For example, a
        // count of 3 stored yesterday yields 0, so a day change resets both without any write.
        val dailyCount = if (storedDate == todayStr) (value[UserPreferencesRepository.KEY_DAILY_SENDS_COUNT] ?: 0) else 0
        val rewardedCredits = if (storedDate == todayStr) (value[UserPreferencesRepository.KEY_EXTRA_REWARDED_CREDITS] ?: 0) else 0
        // Base daily allowance of 5 sends plus today's rewarded credits
        val effectiveLimit = rewardedCredits + UserPreferencesRepository.FREE_DAILY_LIMIT
        collector.emit(Triple(dailyCount, effectiveLimit, isPro))
    }
}
