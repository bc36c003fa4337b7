/*
 * Holds the Kindle address list for the email settings screen in a StateFlow, fed by
 * UserPreferencesRepository from init onward. Each edit builds a new list from the current uiState
 * value, puts it into uiState at once, then saves it in viewModelScope; the collector later pushes
 * the saved list back.
 */
package com.pelvovan.app.ui.emails

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.model.KindleEmail
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EmailConfigViewModel(application: Application) : AndroidViewModel(application) {

    private val preferencesRepository = UserPreferencesRepository(application)

    private val _uiState = MutableStateFlow(EmailConfigUiState())
    val uiState: StateFlow<EmailConfigUiState> = _uiState.asStateFlow()

    init {
        loadEmails()
    }

    private fun loadEmails() {
        viewModelScope.launch {
            // Collects for the ViewModel's lifetime; the edits below also update uiState at once,
            // so that the next edit builds on them before this flow emits the save.
            preferencesRepository.kindleEmailsFlow.collect { emails ->
                _uiState.update { it.copy(emails = emails) }
            }
        }
    }

    fun toggleTips() {
        _uiState.update { it.copy(isTipsExpanded = !it.isTipsExpanded) }
    }

    fun selectEmail(email: KindleEmail) {
        viewModelScope.launch {
            val updatedList = _uiState.value.emails.map {
                // Marks only the entry with the chosen id as default; if no id matches, every
                // entry ends up with isDefault false.
                it.copy(isDefault = it.id == email.id)
            }
            _uiState.update { it.copy(emails = updatedList) }
            preferencesRepository.saveKindleEmails(updatedList)
        }
    }

    fun addNewEmail(emailAddress: String, label: String) {
        // Blank or whitespace-only addresses are ignored before any coroutine starts; below, the
        // address is trimmed but the label is not.
        if (emailAddress.isBlank()) return
        
        viewModelScope.launch {
            val newEmail = KindleEmail(
                id = System.currentTimeMillis().toString(),
                email = emailAddress.trim(),
                label = label.ifBlank { "Kindle" },
                isDefault = _uiState.value.emails.isEmpty()
            )
            val updatedList = _uiState.value.emails + newEmail
            _uiState.update { it.copy(emails = updatedList) }
            preferencesRepository.saveKindleEmails(updatedList)
        }
    }

    fun removeEmail(emailId: String) {
        viewModelScope.launch {
            // Drops every entry with this id; an unknown id saves the list unchanged, and removing
            // the default leaves no entry marked default.
            val updatedList = _uiState.value.emails.filterNot { it.id == emailId }
            _uiState.update { it.copy(emails = updatedList) }
            preferencesRepository.saveKindleEmails(updatedList)
        }
    }
}
