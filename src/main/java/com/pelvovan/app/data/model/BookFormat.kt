/*
 * Lists the supported ebook formats, pairing each extension and MIME type with theme colours, and
 * resolves file names back to a format.
 */
package com.pelvovan.app.data.model

import androidx.compose.ui.graphics.Color
import com.pelvovan.app.ui.theme.formatEpub
import com.pelvovan.app.ui.theme.formatEpubBg
import com.pelvovan.app.ui.theme.formatMobi
import com.pelvovan.app.ui.theme.formatMobiBg
import com.pelvovan.app.ui.theme.formatPdf
import com.pelvovan.app.ui.theme.formatPdfBg

enum class BookFormat(
    val extension: String,
    val mimeType: String,
    val textColor: Color,
    val bgColor: Color
) {
    EPUB(
        extension = "epub",
        mimeType = "application/epub+zip",
        textColor = formatEpub,
        bgColor = formatEpubBg
    ),
    PDF(
        extension = "pdf",
        mimeType = "application/pdf",
        textColor = formatPdf,
        bgColor = formatPdfBg
    ),
    MOBI(
        extension = "mobi",
        mimeType = "application/x-mobipocket-ebook",
        textColor = formatMobi,
        bgColor = formatMobiBg
    );

    companion object {
        /**
         * Case is ignored, so "PDF" gives PDF; an unknown extension gives null.
         */
        fun fromExtension(ext: String): BookFormat? =
            entries.find { it.extension.equals(ext, ignoreCase = true) }

        fun fromFileName(fileName: String): BookFormat? {
            // Uses the text after the last dot, so "a.tar.EPUB" gives EPUB; a name with no dot has
            // no extension and so gives null.
            val ext = fileName.substringAfterLast('.', "")
            return fromExtension(ext)
        }
    }
}
