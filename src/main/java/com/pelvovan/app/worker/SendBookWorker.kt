/*
 * Queues and performs a background book send. enqueueSendBook packs a BookFile and a target
 * address into WorkManager input data under the companion keys. doWork reads the same keys back,
 * rebuilds the BookFile and passes it to SendBookRepository.uploadAndSendBook. Both sides must
 * agree on key names and value types. The work starts only on a connected network, and failed
 * sends are retried through WorkManager's result codes.
 */
package com.pelvovan.app.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.data.model.BookFormat
import com.pelvovan.app.data.repository.SendBookRepository

/**
 * WorkManager Worker for sending books.
 * Retries a failed send until the third attempt, then gives up.
 */
class SendBookWorker(
    private val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    private val sendBookRepository = SendBookRepository(context)

    override suspend fun doWork(): Result {
        // A missing title or target email returns failure at once, so WorkManager does not retry a
        // request that can never succeed.
        val bookTitle = inputData.getString(KEY_BOOK_TITLE) ?: return Result.failure()
        val bookAuthor = inputData.getString(KEY_BOOK_AUTHOR) ?: "Desconhecido"
        val bookUriString = inputData.getString(KEY_BOOK_URI)
        val bookPath = inputData.getString(KEY_BOOK_PATH) ?: ""
        val bookSize = inputData.getLong(KEY_BOOK_SIZE, 0L)
        val bookFormatExt = inputData.getString(KEY_BOOK_FORMAT) ?: "epub"
        val targetEmail = inputData.getString(KEY_TARGET_EMAIL) ?: return Result.failure()

        // An extension that BookFormat does not recognise falls back to EPUB instead of failing.
        val format = BookFormat.fromExtension(bookFormatExt) ?: BookFormat.EPUB

        // Without a stored id, the current time in milliseconds becomes the id.
        val book = BookFile(
            id = inputData.getString(KEY_BOOK_ID) ?: System.currentTimeMillis().toString(),
            title = bookTitle,
            author = bookAuthor,
            uriString = if (bookUriString.isNullOrBlank()) null else bookUriString,
            filePath = bookPath,
            sizeBytes = bookSize,
            format = format
        )

        val result = sendBookRepository.uploadAndSendBook(book, targetEmail)

        return if (result.isSuccess) {
            Result.success()
        } else {
            // runAttemptCount starts at 0, so failures on counts 0, 1 and 2 retry, and a failure
            // on count 3 ends the work: at most four runs.
            if (runAttemptCount < 3) Result.retry() else Result.failure()
        }
    }

    companion object {
        const val KEY_BOOK_ID = "book_id"
        const val KEY_BOOK_TITLE = "book_title"
        const val KEY_BOOK_AUTHOR = "book_author"
        const val KEY_BOOK_URI = "book_uri"
        const val KEY_BOOK_PATH = "book_path"
        const val KEY_BOOK_SIZE = "book_size"
        const val KEY_BOOK_FORMAT = "book_format"
        const val KEY_TARGET_EMAIL = "target_email"

        /**
         * Enqueues a book send request as a one-time Worker
         * that runs once the network is connected.
         */
        fun enqueueSendBook(context: Context, book: BookFile, targetEmail: String) {
            val inputData = workDataOf(
                KEY_BOOK_ID to book.id,
                KEY_BOOK_TITLE to book.title,
                KEY_BOOK_AUTHOR to book.author,
                KEY_BOOK_URI to (book.uriString ?: ""),
                KEY_BOOK_PATH to book.filePath,
                KEY_BOOK_SIZE to book.sizeBytes,
                KEY_BOOK_FORMAT to book.format.extension,
                KEY_TARGET_EMAIL to targetEmail
            )

            // WorkManager holds the request until the device reports a connected network.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<SendBookWorker>()
                .setInputData(inputData)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}
