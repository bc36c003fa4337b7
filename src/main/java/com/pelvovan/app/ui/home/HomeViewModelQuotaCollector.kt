/*
 * Copies each quota emission into the view model's state, replacing the free-tier defaults once
 * the first value arrives.
 */
package com.pelvovan.app.ui.home

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class HomeViewModelQuotaCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Triple<Int, Int, Boolean>> {
    override suspend fun emit(quota: Triple<Int, Int, Boolean>) {
        // The Triple is read in the order used, max, isPro; for example (2, 5, false) means two of
        // five sends used on a non-Pro account.
        val (used, max, isPro) = quota
        viewModel._uiState.update {
            it.copy(
                dailySendsUsed = used,
                dailySendsMax = max,
                isProUser = isPro
            )
        }
    }
}
