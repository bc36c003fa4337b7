/*
 * Reads the pro flag from each Preferences snapshot and forwards it downstream.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ProUserFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key counts as not pro.
        val isPro = value[UserPreferencesRepository.KEY_IS_PRO_USER] ?: false
        collector.emit(isPro)
    }
}
