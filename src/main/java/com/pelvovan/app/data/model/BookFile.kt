/*
 * Holds one imported book's metadata; the location is stored as text and parsed to a Uri on each
 * read.
 */
package com.pelvovan.app.data.model

import android.net.Uri

data class BookFile(
    val id: String,
    val title: String,
    val author: String = "Desconhecido",
    val uriString: String? = null,
    val filePath: String = "",
    val sizeBytes: Long = 0L,
    val format: BookFormat = BookFormat.EPUB,
    val isSelected: Boolean = false,
    val isSent: Boolean = false,
    val coverUri: String? = null
) {
    val uri: Uri?
        get() = uriString?.let { Uri.parse(it) }

    val formattedSize: String
        get() {
            // Binary units: 1,572,864 bytes gives 1536 KB, then "1.5 MB"; 512 bytes gives "0.5
            // KB".
            val kb = sizeBytes / 1024.0
            val mb = kb / 1024.0
            return if (mb >= 1.0) "%.1f MB".format(mb) else "%.1f KB".format(kb)
        }
}
