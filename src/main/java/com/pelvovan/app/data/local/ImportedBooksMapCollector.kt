/*
 * Sits between a preferences flow and a book-list collector: emit reads the imported-books JSON
 * entry, decodes it with the repository's Gson into a List<BookFile> and forwards exactly one list
 * downstream per snapshot.
 */
package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.pelvovan.app.data.model.BookFile
import kotlinx.coroutines.flow.FlowCollector

// Turns each preferences snapshot into the list of imported books stored as JSON.
internal class ImportedBooksMapCollector(
    private val collector: FlowCollector<List<BookFile>>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[UserPreferencesRepository.KEY_IMPORTED_BOOKS]
        // A missing or empty entry yields an empty list without calling Gson.
        val list: List<BookFile> = if (json.isNullOrEmpty()) {
            emptyList()
        } else {
            val type = object : TypeToken<List<BookFile>>() {}.type
            repository.gson.fromJson<List<BookFile>>(json, type)!!
        }
        collector.emit(list)
    }
}
