/*
 * Suspending action that stores the vibration flag fixed at construction; each instance writes one
 * value.
 */
package com.pelvovan.app.ui.settings

import com.pelvovan.app.data.local.UserPreferencesRepository

internal class SetVibrationEnabledCoroutine(
    private val preferencesRepository: UserPreferencesRepository,
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        preferencesRepository.setVibrationEnabled(enabled)
    }
}
