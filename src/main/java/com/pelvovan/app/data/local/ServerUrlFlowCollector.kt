package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ServerUrlFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserPreferencesRepository.KEY_SERVER_URL]
        // Se a URL salva está vazia ou aponta para o servidor antigo,
        // substituímos imediatamente pela URL padrão.
        val url = when {
            raw.isNullOrBlank() -> "https://app-server.example/"
            // A substring match replaces any URL containing the legacy host, wherever it appears.
            raw.contains("legacy-server.example") -> "https://app-server.example/"
            else -> raw
        }
        // The substituted URL is only emitted and never written back to preferences.
        collector.emit(url)
    }
}
