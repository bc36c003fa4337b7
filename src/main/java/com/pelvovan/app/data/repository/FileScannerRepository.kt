package com.pelvovan.app.data.repository

import android.content.Context
import android.os.Environment
import com.pelvovan.app.data.local.DeletedBookIdsFlow
import com.pelvovan.app.data.local.ImportedBooksMapFlow
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.local.dataStore
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.data.model.BookFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The library: e-books found on the device's shared storage plus the imported ones, less those the
 * user removed. A found book's id is its path, so sent and deleted marks hold between scans.
 */
class FileScannerRepository(private val context: Context) {

    private val preferencesRepository = UserPreferencesRepository(context)

    suspend fun scanDeviceBooks(): List<BookFile> = withContext(Dispatchers.IO) {
        val deletedIds = DeletedBookIdsFlow(context.dataStore.data, preferencesRepository).first()
        val imported = ImportedBooksMapFlow(context.dataStore.data, preferencesRepository).first()
        val found = Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile }
            .mapNotNull { file ->
                BookFormat.fromFileName(file.name)?.let { format ->
                    BookFile(
                        id = file.absolutePath,
                        title = file.nameWithoutExtension,
                        filePath = file.absolutePath,
                        sizeBytes = file.length(),
                        format = format
                    )
                }
            }
            .sortedBy { it.title.lowercase() }
        (imported + found).distinctBy { it.id }.filterNot { it.id in deletedIds }
    }

    /** Stores the book at the top of the imported list, replacing one with the same id. */
    suspend fun addImportedBook(book: BookFile) {
        val imported = ImportedBooksMapFlow(context.dataStore.data, preferencesRepository).first()
        preferencesRepository.saveImportedBooks(listOf(book) + imported.filterNot { it.id == book.id })
    }

    suspend fun deleteBooks(ids: Set<String>) {
        ids.forEach { preferencesRepository.addDeletedBookId(it) }
        val imported = ImportedBooksMapFlow(context.dataStore.data, preferencesRepository).first()
        preferencesRepository.saveImportedBooks(imported.filterNot { it.id in ids })
    }
}
