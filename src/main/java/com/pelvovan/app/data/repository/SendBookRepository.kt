package com.pelvovan.app.data.repository

import android.content.Context
import android.provider.Settings
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.data.remote.RetrofitClient
import com.pelvovan.app.data.remote.SendBookResponse
import com.pelvovan.app.data.remote.errorMessage
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.flow.first
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink

/**
 * Sends a book to a Kindle address through the app's server (ApiService.sendBookToKindle).
 */
class SendBookRepository(private val context: Context) {

    private val preferencesRepository = UserPreferencesRepository(context)

    /**
     * Reads the book from its uri (content resolver) or its file path while it uploads, reporting
     * (progress 0..1, bytes sent, total bytes). Fails with the server's message when it refuses.
     */
    suspend fun uploadAndSendBook(
        book: BookFile,
        kindleEmail: String,
        onProgress: (progress: Float, bytesSent: Long, totalBytes: Long) -> Unit = { _, _, _ -> }
    ): Result<SendBookResponse> = try {
        val uri = book.uri
        val totalBytes = if (uri != null) book.sizeBytes else File(book.filePath).length()
        val fileName = File(book.filePath).name.ifBlank { "${book.title}.${book.format.extension}" }
        val fileBody = ProgressRequestBody(book.format.mimeType.toMediaType(), totalBytes, onProgress) {
            if (uri != null) context.contentResolver.openInputStream(uri) ?: throw IOException("Não foi possível abrir $uri")
            else File(book.filePath).inputStream()
        }
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_device"
        val text = "text/plain".toMediaType()
        val api = RetrofitClient.createApiService(preferencesRepository.getServerUrlFlow().first())
        val response = api.sendBookToKindle(
            file = MultipartBody.Part.createFormData("file", fileName, fileBody),
            targetEmail = kindleEmail.toRequestBody(text),
            title = book.title.toRequestBody(text),
            deviceId = deviceId.toRequestBody(text)
        )
        val body = response.body()
        if (body?.success == true) {
            Result.success(body)
        } else {
            Result.failure(IOException(body?.message ?: response.errorMessage() ?: "Erro do servidor (${response.code()})"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Streams the book and reports each chunk written; a known size of 0 or less sends it chunked. */
    private class ProgressRequestBody(
        private val contentType: MediaType,
        private val totalBytes: Long,
        private val onProgress: (Float, Long, Long) -> Unit,
        private val open: () -> InputStream
    ) : RequestBody() {
        override fun contentType() = contentType

        override fun contentLength() = if (totalBytes > 0) totalBytes else -1L

        override fun writeTo(sink: BufferedSink) {
            open().use { input ->
                val buffer = ByteArray(64 * 1024)
                var sent = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    sent += read
                    onProgress(if (totalBytes > 0) sent.toFloat() / totalBytes else 0f, sent, totalBytes)
                }
            }
        }
    }
}
