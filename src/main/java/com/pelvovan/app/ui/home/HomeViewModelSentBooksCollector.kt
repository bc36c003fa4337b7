/*
 * Marks a book as sent when its id appears in the emitted set of sent ids.
 */
package com.pelvovan.app.ui.home

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class HomeViewModelSentBooksCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Set<String>> {
    override suspend fun emit(sentIds: Set<String>) {
        // Every book is recomputed, so books missing from the set revert to unsent, and ids with
        // no loaded book are ignored.
        viewModel._uiState.update { state ->
            state.copy(books = state.books.map { book ->
                book.copy(isSent = book.id in sentIds)
            })
        }
    }
}
