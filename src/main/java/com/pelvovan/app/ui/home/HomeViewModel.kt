/*
 * Backs the home screen. It keeps one HomeUiState in a StateFlow and sends one-off snackbar
 * messages through a SharedFlow. On creation it starts a book load, three long-lived preference
 * collectors and a background ping to the server. User actions replace the whole state with a copy
 * through _uiState.update. Both send paths check the daily quota first, write upload progress into
 * the state while uploading, and on success record the send and mark the book id as sent.
 */
package com.pelvovan.app.ui.home

import android.app.Application
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.data.remote.DevicePingRequest
import com.pelvovan.app.data.remote.RetrofitClient
import com.pelvovan.app.data.repository.FileScannerRepository
import com.pelvovan.app.data.repository.SendBookRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val fileScannerRepository = FileScannerRepository(
        context = application
    )

    private val sendBookRepository = SendBookRepository(
        context = application
    )

    private val userPreferencesRepository = UserPreferencesRepository(
        context = application
    )

    /**
     * Declared internal rather than private, so any code in the same module can write to it;
     * outside the class, readers should use the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Built with no replay and no buffer, so emit suspends until every current subscriber has
     * taken the event. An event emitted while nothing is collecting is lost.
     */
    private val _uiEvents = MutableSharedFlow<HomeUiEvent>()
    val uiEvents: SharedFlow<HomeUiEvent> = _uiEvents.asSharedFlow()

    /**
     * Each of these calls launches its own coroutine, so they run at the same time rather than in
     * the order written. The ping and collectors live as long as viewModelScope.
     */
    init {
        loadBooks()
        observeEmails()
        observeQuota()
        observeSentBooks()
        pingDevice()
    }

    private fun pingDevice() {
        // Runs on IO because it reads system settings and package info and makes two network
        // calls.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val context = getApplication<Application>()
                // A null ANDROID_ID is replaced by a fixed placeholder, so the request always
                // carries a device id.
                val deviceId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                ) ?: "unknown_device"

                // Only the first character is upper-cased, so manufacturer "xyz" with model "M1"
                // gives "Xyz M1".
                val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
                val fullModel = "$manufacturer ${Build.MODEL}"
                
                // If the package lookup throws, a fixed version string is sent instead and the
                // ping goes on.
                val appVersion = try {
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName
                } catch (e: Exception) {
                    "1.0.0"
                }

                // Both preferences are read once with first(); later changes don't affect this
                // ping.
                val isProAppUser = userPreferencesRepository.isProUserFlow.first()
                val serverUrl = userPreferencesRepository.getServerUrlFlow().first()

                // A new API service is built from the stored server URL on every ping.
                val apiService = RetrofitClient.createApiService(serverUrl)
                
                // 1. Envia o Ping
                val response = apiService.pingDevice(
                    DevicePingRequest(
                        deviceId = deviceId,
                        deviceModel = fullModel,
                        appVersion = appVersion,
                        isPro = isProAppUser
                    )
                )

                if (response.isSuccessful) {
                    // 2. Se o servidor informar que o usuário é PRO, salva localmente
                    val isProOnServer = response.body()?.isPro == true
                    // The pro flag can only be raised here. A server answer of false, or a missing
                    // body, never clears a local pro flag.
                    if (isProOnServer && !isProAppUser) {
                        userPreferencesRepository.setProUser(true)
                    }
                }

                // 3. Consulta o anúncio ativo
                val announcementResponse = apiService.getAnnouncement()
                // The announcement is fetched even when the ping response failed. An exception in
                // either call skips everything after it, because both share one try.
                if (announcementResponse.isSuccessful && announcementResponse.body()?.active == true) {
                    val msg = announcementResponse.body()?.message
                    // Blank or missing messages leave any current announcement unchanged.
                    if (!msg.isNullOrBlank()) {
                        _uiState.update { it.copy(announcementMessage = msg) }
                    }
                }
                
            } catch (e: Exception) {
                // Erro de ping é silencioso para o usuário
            }
        }
    }

    // A short buzz after a successful send, when the vibration setting is on.
    private suspend fun vibrateIfEnabled() {
        // The vibration setting is read on each call. If the Vibrator service is null, nothing
        // happens.
        if (!userPreferencesRepository.vibrationEnabledFlow.first()) return
        getApplication<Application>().getSystemService(Vibrator::class.java)
            ?.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * The announcement is fetched only by the ping started in init, so once dismissed it stays
     * hidden for the life of this view model.
     */
    fun dismissAnnouncement() {
        _uiState.update { it.copy(announcementMessage = null) }
    }

    private fun observeEmails() {
        viewModelScope.launch {
            // collect suspends for as long as the flow emits. That is why each observer gets its
            // own launch, so it doesn't block the others.
            userPreferencesRepository.getKindleEmailsFlow().collect(HomeViewModelEmailsCollector(this@HomeViewModel))
        }
    }

    private fun observeQuota() {
        viewModelScope.launch {
            userPreferencesRepository.getDailyQuotaFlow().collect(HomeViewModelQuotaCollector(this@HomeViewModel))
        }
    }

    private fun observeSentBooks() {
        viewModelScope.launch {
            userPreferencesRepository.getSentBookIdsFlow().collect(HomeViewModelSentBooksCollector(this@HomeViewModel))
        }
    }

    /**
     * Can be called again to refresh. It clears any earlier error, drops every selection, and sets
     * isSent from a single snapshot of the sent ids.
     */
    fun loadBooks() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val sentIds = userPreferencesRepository.getSentBookIdsFlow().first()
                val books = fileScannerRepository.scanDeviceBooks()
                _uiState.update {
                    it.copy(
                        books = books.map { book ->
                            book.copy(
                                isSelected = false,
                                isSent = sentIds.contains(book.id)
                            )
                        },
                        isLoading = false
                    )
                }
            } catch (e: Exception) {
                // On failure the list is emptied and the exception message is appended to the
                // error text.
                _uiState.update {
                    it.copy(
                        books = emptyList(),
                        isLoading = false,
                        errorMessage = "Não foi possível buscar os livros: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * The book is stored in the repository first, then placed at the top of the list. If autoSend
     * is true, it is sent after the snackbar emit returns.
     */
    fun addImportedBook(book: BookFile, autoSend: Boolean = false) {
        viewModelScope.launch {
            val sentIds = userPreferencesRepository.getSentBookIdsFlow().first()
            val importedBook = book.copy(
                isSelected = false,
                isSent = sentIds.contains(book.id)
            )
            fileScannerRepository.addImportedBook(importedBook)
            _uiState.update { currentState ->
                currentState.copy(
                    books = listOf(importedBook) + currentState.books.filter {
                        // Entries are dropped on the same id or the same title ignoring case, so
                        // importing "dune" removes an existing "Dune" with a different id.
                        it.id != importedBook.id && !it.title.equals(importedBook.title, ignoreCase = true)
                    }
                )
            }
            _uiEvents.emit(HomeUiEvent.ShowSnackbar("Livro '${book.title}' adicionado!"))
            if (autoSend) {
                sendBook(importedBook)
            }
        }
    }

    /**
     * Only the entry with a matching id changes. An unknown id leaves every book as it was.
     */
    fun toggleBookSelection(bookId: String, selected: Boolean) {
        _uiState.update { state ->
            state.copy(
                books = state.books.map { book ->
                    if (book.id == bookId) {
                        book.copy(isSelected = selected)
                    } else {
                        book
                    }
                }
            )
        }
    }

    /**
     * Works as a toggle: if the list is non-empty and every book is selected, all are cleared;
     * otherwise all are selected. An empty list stays empty.
     */
    fun selectAllBooks() {
        _uiState.update { state ->
            val allSelected = state.books.isNotEmpty() && state.books.all { it.isSelected }
            state.copy(
                books = state.books.map { book ->
                    book.copy(isSelected = !allSelected)
                }
            )
        }
    }

    fun unselectAllBooks() {
        _uiState.update { state ->
            state.copy(
                books = state.books.map { book ->
                    book.copy(isSelected = false)
                }
            )
        }
    }

    /**
     * Runs in a coroutine so the snackbar emits can suspend.
     */
    fun removeSelectedBooks() {
        viewModelScope.launch {
            val selected = _uiState.value.books.filter { it.isSelected }
            if (selected.isEmpty()) {
                _uiEvents.emit(HomeUiEvent.ShowSnackbar("Selecione ao menos um livro para remover."))
                return@launch
            }

            // The repository deletes by the ids in the snapshot taken above. The state update
            // below filters on the isSelected flags current at update time.
            val idsToRemove = selected.map { it.id }.toSet()
            fileScannerRepository.deleteBooks(idsToRemove)

            _uiState.update { state ->
                state.copy(
                    books = state.books.filterNot { it.isSelected }
                )
            }
            _uiEvents.emit(HomeUiEvent.ShowSnackbar("${selected.size} livro(s) excluído(s) da lista."))
        }
    }

    fun dismissLimitDialog() {
        _uiState.update { it.copy(showLimitReachedDialog = false) }
    }

    /**
     * Adds one send credit and closes the limit dialog. The credit is checked by the next
     * canSendNow call.
     */
    fun watchRewardedAd() {
        viewModelScope.launch {
            userPreferencesRepository.addRewardedSendCredit()
            _uiState.update { it.copy(showLimitReachedDialog = false) }
            _uiEvents.emit(HomeUiEvent.ShowSnackbar("🎉 +1 Envio gratuito adicionado com sucesso!"))
        }
    }

    fun sendBook(book: BookFile, customTargetEmail: String? = null) {
        viewModelScope.launch {
            // The quota is checked before any upload state is set. When it refuses, only the limit
            // dialog is raised.
            val canSend = userPreferencesRepository.canSendNow()
            if (!canSend) {
                _uiState.update { it.copy(showLimitReachedDialog = true) }
                return@launch
            }

            // An explicit target address takes precedence over the active address in the state.
            val activeEmail = customTargetEmail ?: _uiState.value.activeKindleEmail
            // The threshold is 10 × 1024 × 1024 = 10,485,760 bytes, and the comparison is strict,
            // so a file of exactly that size is not counted as large.
            val isLarge = book.sizeBytes > 10 * 1024 * 1024L // 10MB

            // A single send is shown as batch 1 of 1, so the UI uses the same progress fields as
            // the batch path.
            _uiState.update {
                it.copy(
                    isUploading = true,
                    uploadProgressBookTitle = book.title,
                    uploadProgress = 0f,
                    uploadBytesSent = 0L,
                    uploadTotalBytes = book.sizeBytes,
                    isLargeFile = isLarge,
                    batchCurrentIndex = 1,
                    batchTotalCount = 1
                )
            }

            // Each progress callback overwrites the three progress fields with the latest values
            // the repository reports.
            val result = sendBookRepository.uploadAndSendBook(
                book = book,
                kindleEmail = activeEmail,
                onProgress = { progress, bytesSent, totalBytes ->
                    _uiState.update { currentState ->
                        currentState.copy(
                            uploadProgress = progress,
                            uploadBytesSent = bytesSent,
                            uploadTotalBytes = totalBytes
                        )
                    }
                }
            )

            // Upload fields are reset before the result is checked, whether the upload worked or
            // not. The batch index and count keep their last values.
            _uiState.update {
                it.copy(
                    isUploading = false,
                    uploadProgressBookTitle = null,
                    uploadProgress = 0f,
                    uploadBytesSent = 0L,
                    uploadTotalBytes = 0L,
                    isLargeFile = false
                )
            }

            // The send is counted against the quota and the id is marked as sent only after a
            // successful result.
            if (result.isSuccess) {
                userPreferencesRepository.recordSend()
                userPreferencesRepository.markBookAsSent(book.id)
                vibrateIfEnabled()
                _uiEvents.emit(HomeUiEvent.ShowSnackbar("Livro enviado com sucesso!"))
            } else {
                // This fallback text is used when the failure carries no exception message.
                val errorMsg = result.exceptionOrNull()?.message ?: "Falha ao enviar o livro. Verifique a conexão com a internet."
                _uiEvents.emit(HomeUiEvent.ShowSnackbar(errorMsg))
            }
        }
    }

    fun sendSelectedBooks(customTargetEmail: String? = null) {
        viewModelScope.launch {
            // The selection is read once; selection changes made during the batch don't affect
            // which books are sent.
            val selected = _uiState.value.selectedBooks
            if (selected.isEmpty()) {
                _uiEvents.emit(HomeUiEvent.ShowSnackbar("Selecione ao menos um livro para enviar."))
                return@launch
            }

            val activeEmail = customTargetEmail ?: _uiState.value.activeKindleEmail
            var successCount = 0
            var errorCount = 0
            val totalCount = selected.size

            // Books are sent one after another, and the quota is checked again before each one.
            // For example, with five selected and three sends left, three are uploaded and the
            // fourth check stops the loop.
            for ((index, book) in selected.withIndex()) {
                val canSend = userPreferencesRepository.canSendNow()
                if (!canSend) {
                    // On this early return only isUploading is cleared. The other progress fields
                    // and the selection are left as they are, and there is no vibration.
                    _uiState.update { it.copy(isUploading = false, showLimitReachedDialog = true) }
                    if (successCount > 0) {
                        _uiEvents.emit(HomeUiEvent.ShowSnackbar("$successCount de $totalCount livros enviados. Limite diário atingido."))
                    }
                    return@launch
                }

                val isLarge = book.sizeBytes > 10 * 1024 * 1024L // 10MB

                _uiState.update {
                    it.copy(
                        isUploading = true,
                        uploadProgressBookTitle = book.title,
                        uploadProgress = 0f,
                        uploadBytesSent = 0L,
                        uploadTotalBytes = book.sizeBytes,
                        isLargeFile = isLarge,
                        batchCurrentIndex = index + 1,
                        batchTotalCount = totalCount
                    )
                }

                val result = sendBookRepository.uploadAndSendBook(
                    book = book,
                    kindleEmail = activeEmail,
                    onProgress = { progress, bytesSent, totalBytes ->
                        _uiState.update { currentState ->
                            currentState.copy(
                                uploadProgress = progress,
                                uploadBytesSent = bytesSent,
                                uploadTotalBytes = totalBytes
                            )
                        }
                    }
                )

                // A failed upload is only counted and does not stop the loop, so later books are
                // still tried.
                if (result.isSuccess) {
                    userPreferencesRepository.recordSend()
                    userPreferencesRepository.markBookAsSent(book.id)
                    successCount++
                } else {
                    errorCount++
                }
            }

            _uiState.update {
                it.copy(
                    isUploading = false,
                    uploadProgressBookTitle = null,
                    uploadProgress = 0f,
                    uploadBytesSent = 0L,
                    uploadTotalBytes = 0L,
                    isLargeFile = false
                )
            }
            // This update runs synchronously on the state, so the selection is already cleared
            // before the summary snackbar is emitted.
            unselectAllBooks()
            if (successCount > 0) vibrateIfEnabled()

            // With four books, three sent and one failed, the second message reads "3 livros
            // enviados. 1 falharam."
            if (errorCount == 0) {
                _uiEvents.emit(HomeUiEvent.ShowSnackbar("🎉 Todos os $successCount livros foram enviados com sucesso!"))
            } else {
                _uiEvents.emit(HomeUiEvent.ShowSnackbar("$successCount livros enviados. $errorCount falharam."))
            }
        }
    }
}
