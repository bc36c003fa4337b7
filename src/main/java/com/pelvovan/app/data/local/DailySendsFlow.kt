/*
 * Turns a Preferences flow into a flow of (today's send count, effective daily limit, pro flag)
 * triples. Each upstream snapshot is routed through DailySendsFlowCollector.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DailySendsFlow(private val upstream: Flow<Preferences>, private val repository: UserPreferencesRepository) : Flow<Triple<Int, Int, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Triple<Int, Int, Boolean>>) {
        upstream.collect(DailySendsFlowCollector(collector, repository))
    }
}
