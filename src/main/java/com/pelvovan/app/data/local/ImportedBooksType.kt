/*
 * Captures List<BookFile> as a runtime generic type for Gson deserialization.
 */
package com.pelvovan.app.data.local

import com.google.gson.reflect.TypeToken
import com.pelvovan.app.data.model.BookFile

private class ImportedBooksType : TypeToken<List<BookFile>>()
