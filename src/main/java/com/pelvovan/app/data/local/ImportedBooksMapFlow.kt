/*
 * Exposes a cold flow of imported-book lists: each collect subscribes to the upstream preferences
 * flow through a new ImportedBooksMapCollector, which decodes every snapshot for that collector.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import com.pelvovan.app.data.model.BookFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ImportedBooksMapFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<List<BookFile>> {
    override suspend fun collect(collector: FlowCollector<List<BookFile>>) {
        upstream.collect(
            ImportedBooksMapCollector(collector, repository)
        )
    }
}
