/*
 * Exposes the pro flag as a Boolean flow by routing each upstream Preferences emission through
 * ProUserFlowCollector.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProUserFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ProUserFlowCollector(collector))
    }
}
