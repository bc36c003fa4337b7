/*
 * Turns each Preferences emission into the set of sent book IDs by collecting upstream through
 * SentBookIdsFlowCollector, one set per snapshot.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SentBookIdsFlow(private val upstream: Flow<Preferences>, private val repository: UserPreferencesRepository) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(SentBookIdsFlowCollector(collector, repository))
    }
}
