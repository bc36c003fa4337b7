package com.pelvovan.app.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.pelvovan.app.data.model.BookFile
import kotlinx.coroutines.flow.FlowCollector

// Turns each preferences snapshot into the list of imported books stored as JSON.
internal class ImportedBooksMapCollector<T>(
    private val collector: FlowCollector<List<BookFile>>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast assumes upstream emits only Preferences; any other value throws
        // ClassCastException.
        val preferences = value as Preferences
        val json = preferences[UserPreferencesRepository.KEY_IMPORTED_BOOKS]
        // A missing or empty key gives an empty list without calling Gson.
        val list: List<BookFile> = if (json.isNullOrEmpty()) {
            emptyList()
        } else {
            val type = object : TypeToken<List<BookFile>>() {}.type
            // Throws if Gson returns null, e.g. for whitespace-only JSON.
            repository.gson.fromJson<List<BookFile>>(json, type)!!
        }
        collector.emit(list)
    }
}
