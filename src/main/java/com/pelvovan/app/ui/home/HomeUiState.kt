/*
 * Immutable snapshot of the home screen: the book list, upload and batch progress, Kindle
 * addresses and the daily send quota. Collectors change it only through copy, so every update
 * produces a new instance instead of mutating the old one.
 */
package com.pelvovan.app.ui.home

import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.data.model.KindleEmail

data class HomeUiState(
    val books: List<BookFile> = emptyList(),
    val isLoading: Boolean = false,
    val isUploading: Boolean = false,
    val uploadProgressBookTitle: String? = null,
    val uploadProgress: Float = 0f,
    val uploadBytesSent: Long = 0L,
    val uploadTotalBytes: Long = 0L,
    val isLargeFile: Boolean = false,
    val batchCurrentIndex: Int = 0,
    val batchTotalCount: Int = 0,
    val errorMessage: String? = null,
    val activeKindleEmail: String = "",
    val registeredEmails: List<KindleEmail> = emptyList(),
    val dailySendsUsed: Int = 0,
    val dailySendsMax: Int = UserPreferencesRepository.FREE_DAILY_LIMIT,
    val isProUser: Boolean = false,
    val showLimitReachedDialog: Boolean = false,
    val announcementMessage: String? = null
) {
    /**
     * Computed from books on every access rather than stored, so a copy that changes selection can
     * never leave this count or the list below stale.
     */
    val selectedBooksCount: Int get() = books.count { it.isSelected }
    val selectedBooks: List<BookFile> get() = books.filter { it.isSelected }
}
