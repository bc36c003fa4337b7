/*
 * Decodes the sent book ID set, stored as JSON, from each Preferences snapshot using the
 * repository's Gson, then emits it downstream.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SentBookIdsFlowCollector(
    private val collector: FlowCollector<Set<String>>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[UserPreferencesRepository.KEY_SENT_BOOK_IDS]
        // A missing or empty string yields an empty set without calling Gson.
        val ids = if (json.isNullOrEmpty()) emptySet<String>() else {
            val type = SentBookIdsType().type
            repository.gson.fromJson<Set<String>>(json, type)!!
        }
        collector.emit(ids)
    }
}
