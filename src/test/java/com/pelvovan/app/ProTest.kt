package com.pelvovan.app

import android.content.ClipboardManager
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.ui.pro.PIX_KEY
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Paying by Pix and activating PRO. */
@RunWith(RobolectricTestRunner::class)
class ProTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val repository = UserPreferencesRepository(appContext)

    private fun openPro() = compose.openFromDrawer("Seja PRO", "Passo 1: Pagar via Pix")

    /** While the server is asked, the button's endless spinner would keep Compose from idling. */
    private fun clickAndWaitFor(button: String, text: String) {
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText(button).performScrollTo().performClick()
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        compose.mainClock.autoAdvance = true
    }

    @Test
    fun thePixKeyIsCopiedAndTheReceiptGoesToWhatsApp() {
        launchApp(testServer()).use {
            openPro()
            compose.onNodeWithText("📱 Aparelho: ", substring = true).assertExists()
            compose.onNode(hasClickAction() and hasAnySibling(hasText(PIX_KEY))).performScrollTo().performClick()
            assertEquals(PIX_KEY, appContext.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
            assertEquals("Chave PIX copiada!", ShadowToast.getTextOfLatestToast())
            compose.onNodeWithText("ENVIAR COMPROVANTE NO WHATSAPP").performScrollTo().performClick()
            val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertTrue(opened.dataString!!.startsWith("https://wa.me/"))
        }
    }

    @Test
    fun refusedActivationsShowWhyAndLeaveTheUserFree() {
        val server = testServer("api/activate-pro" to json("""{"success":false,"message":"Código inválido ou já utilizado."}"""))
        launchApp(server).use {
            openPro()
            clickAndWaitFor("JÁ PAGUEI, ATIVAR MEU APARELHO", "Pagamento ainda não confirmado")

            compose.onNodeWithText("Tenho um código de ativação").performScrollTo().performClick()
            compose.onNodeWithText("Validar Código Manualmente").performScrollTo().performClick()
            compose.onNodeWithText("Por favor, digite sua chave de ativação.").assertExists()
            compose.onNodeWithText("Cole seu código de ativação aqui").performScrollTo().performTextInput("abc-123")
            clickAndWaitFor("Validar Código Manualmente", "Código inválido ou já utilizado.")
            assertTrue(server.requestsTo("api/activate-pro").single().contains("\"key\":\"ABC-123\""))
            assertFalse(runBlocking { repository.isProUserFlow.first() })
            compose.onNodeWithText("JÁ PAGUEI, ATIVAR MEU APARELHO").assertExists() // the check is over
        }
    }

    @Test
    fun aConfirmedPaymentActivatesThisDevice() {
        val server = testServer()
        launchApp(server).use {
            openPro()
            server.dispatcher = answering("api/device/ping" to json("""{"success":true,"isPro":true}"""))
            clickAndWaitFor("JÁ PAGUEI, ATIVAR MEU APARELHO", "👑 Você é PRO! Obrigado pelo apoio.")
            assertTrue(runBlocking { repository.isProUserFlow.first() })
        }
    }
}
