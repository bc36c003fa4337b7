/*
 * Suspending action that wipes stored preferences through the repository, then closes the
 * delete-account dialog and shows a short toast; if clearAllData throws, the dialog stays open and
 * no toast appears.
 */
package com.pelvovan.app.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.pelvovan.app.data.local.UserPreferencesRepository

internal class ClearAllDataCoroutine(
    private val preferencesRepository: UserPreferencesRepository,
    private val context: Context,
    private val showDeleteAccountDialogState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        preferencesRepository.clearAllData()
        showDeleteAccountDialogState.value = false
        Toast.makeText(context, "Dados limpos com sucesso.", Toast.LENGTH_SHORT).show()
    }
}
