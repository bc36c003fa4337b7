/*
 * Suspending action that persists the theme mode fixed at construction; build a new instance for
 * each choice.
 */
package com.pelvovan.app.ui.settings

import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.theme.AppThemeMode

internal class SetThemeModeCoroutine(
    private val preferencesRepository: UserPreferencesRepository,
    private val mode: AppThemeMode
) {
    suspend operator fun invoke() {
        preferencesRepository.setThemeMode(mode)
    }
}
