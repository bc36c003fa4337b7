package com.pelvovan.app.ui.pro

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.remote.ActivateProRequest
import com.pelvovan.app.data.remote.DevicePingRequest
import com.pelvovan.app.data.remote.RetrofitClient
import com.pelvovan.app.data.remote.errorMessage
import kotlinx.coroutines.flow.first

private const val PRO_ACTIVATED = "PRO ativado! Obrigado pelo apoio 👑"
private const val NO_CONNECTION = "Sem conexão com o servidor. Verifique a internet e tente de novo."

/**
 * Remote activation: asks the server whether this device's payment was confirmed. Only the
 * server's PRO answer makes the user PRO; the checking state ends in every case.
 */
internal suspend fun activateDevice(
    preferencesRepository: UserPreferencesRepository,
    deviceId: String,
    deviceModel: String,
    context: Context,
    isCheckingKey: MutableState<Boolean>,
    keyError: MutableState<String?>
) {
    try {
        val api = RetrofitClient.createApiService(preferencesRepository.getServerUrlFlow().first())
        val response = api.pingDevice(
            DevicePingRequest(
                deviceId = deviceId,
                deviceModel = deviceModel,
                isPro = preferencesRepository.isProUserFlow.first()
            )
        )
        if (response.body()?.isPro == true) {
            preferencesRepository.setProUser(true)
            Toast.makeText(context, PRO_ACTIVATED, Toast.LENGTH_LONG).show()
        } else {
            keyError.value = "Pagamento ainda não confirmado para este aparelho. Envie o comprovante e tente de novo em alguns minutos."
        }
    } catch (e: Exception) {
        keyError.value = NO_CONNECTION
    } finally {
        isCheckingKey.value = false
    }
}

/** Manual activation with a code; a refusal shows the server's message. */
internal suspend fun activateWithManualCode(
    preferencesRepository: UserPreferencesRepository,
    key: String,
    deviceId: String,
    context: Context,
    isCheckingKey: MutableState<Boolean>,
    keyError: MutableState<String?>
) {
    try {
        val api = RetrofitClient.createApiService(preferencesRepository.getServerUrlFlow().first())
        val response = api.activatePro(ActivateProRequest(key, deviceId))
        val body = response.body()
        if (body?.success == true) {
            preferencesRepository.setProUser(true)
            Toast.makeText(context, PRO_ACTIVATED, Toast.LENGTH_LONG).show()
        } else {
            keyError.value = body?.message ?: response.errorMessage() ?: "Código não aceito."
        }
    } catch (e: Exception) {
        keyError.value = NO_CONNECTION
    } finally {
        isCheckingKey.value = false
    }
}
