package com.pelvovan.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.model.KindleEmail
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The Kindle e-mails screen, and the home screen following the default address. */
@RunWith(RobolectricTestRunner::class)
class EmailsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun add(address: String, label: String) {
        compose.onNodeWithText("E-mail do Kindle").performTextInput(address)
        compose.onNodeWithText("Nome (ex.: Kindle da sala)").performTextInput(label)
        compose.onNodeWithText("Adicionar").performClick()
        compose.waitForText(address)
    }

    @Test
    fun addsMakesDefaultAndRemovesAddressesAndHomeFollows() {
        launchApp(testServer()).use {
            compose.openFromDrawer("E-mails do Kindle", "Adicionar e-mail")

            compose.onNodeWithText("Copie o e-mail do seu Kindle", substring = true).assertExists()
            compose.onNodeWithText("Como liberar o envio no Kindle").performClick()
            compose.onAllNodesWithText("Copie o e-mail do seu Kindle", substring = true).assertCountEquals(0)

            compose.onNodeWithText("Adicionar").performClick()
            compose.onNodeWithText("Digite o e-mail do Kindle.").assertExists()

            add("sala@kindle.com", "Sala")
            compose.onNodeWithText("Sala (padrão)").assertExists()
            add("quarto@kindle.com", "")
            compose.onNodeWithText("quarto@kindle.com").performClick()
            compose.waitForText("Kindle (padrão)")
            compose.onNodeWithContentDescription("Remover sala@kindle.com").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("sala@kindle.com").fetchSemanticsNodes().isEmpty() }

            // The list shows an edit at once; DataStore stores it after, on the main thread.
            val repository = UserPreferencesRepository(appContext)
            compose.waitUntil(5_000) { compose.waitForIdle(); runBlocking { repository.kindleEmailsFlow.first() }.size == 1 }
            val stored = runBlocking { repository.kindleEmailsFlow.first() }
            assertEquals(listOf("quarto@kindle.com" to true), stored.map(KindleEmail::email).zip(stored.map(KindleEmail::isDefault)))
            compose.onNodeWithContentDescription("Voltar").performClick()
            compose.waitForText("Status")
            compose.onNodeWithText("Status").performClick()
            assertEquals("E-mail Kindle: quarto@kindle.com\nTotal de livros: 0", ShadowToast.getTextOfLatestToast())
        }
    }
}
