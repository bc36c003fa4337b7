/*
 * Pushes each emitted list of registered Kindle addresses into the view model's state and chooses
 * which address is active.
 */
package com.pelvovan.app.ui.home

import com.pelvovan.app.data.model.KindleEmail
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class HomeViewModelEmailsCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<List<KindleEmail>> {
    override suspend fun emit(emails: List<KindleEmail>) {
        // The address flagged as default wins, otherwise the first entry; for example [a,
        // b(default)] gives b, while [a, b] gives a.
        val defaultEmail = emails.find { it.isDefault }?.email
            ?: emails.firstOrNull()?.email ?: ""
        viewModel._uiState.update { it.copy(
            activeKindleEmail = defaultEmail,
            registeredEmails = emails
        )}
    }
}
