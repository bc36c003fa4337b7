package com.pelvovan.app

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.ui.theme.AppThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The settings screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val repository = UserPreferencesRepository(appContext)

    private fun openSettings() = compose.openFromDrawer("Configurações", "Temas")

    private fun switches() = compose.onAllNodes(isToggleable())

    @Test
    fun switchesAreStoredAndShownAfterARestartAndRowsAnswer() {
        launchApp(testServer()).use {
            openSettings()
            switches()[0].assertIsOn().performClick()
            switches()[1].assertIsOff().performClick()
            compose.waitUntil(5_000) { compose.waitForIdle(); runBlocking { repository.autoSendEnabledFlow.first() } }
        }
        assertEquals(false, runBlocking { repository.vibrationEnabledFlow.first() })
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            switches()[0].assertIsOff()
            switches()[1].assertIsOn()
            compose.onNodeWithText("Línguas").performClick()
            assertEquals("Idioma: Português do Brasil", ShadowToast.getTextOfLatestToast())
            compose.onNodeWithText("Política de Privacidade").performClick()
            assertEquals("Abrindo Política de Privacidade...", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun theChosenThemeIsStoredAndShown() {
        launchApp(testServer())
        openSettings()
        compose.waitForText("Claro")
        compose.onNodeWithText("Temas").performClick()
        compose.onNodeWithText("Padrão do Sistema").assertExists()
        compose.onNodeWithText("Escuro").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Padrão do Sistema").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Escuro").assertExists()
        assertEquals(AppThemeMode.DARK, runBlocking { repository.themeModeFlow.first() })
    }

    @Test
    fun deletingTheAccountClearsEveryStoredValue() {
        launchApp(testServer()) {
            it.saveKindleEmails(listOf(kindle))
            it.saveImportedBooks(listOf(BookFile(id = "content://x/1", title = "Importado", uriString = "content://x/1")))
            it.recordSend()
            it.setProUser(true)
        }
        compose.waitForText("Importado")
        openSettings()
        compose.waitForText("ATIVO 👑")
        compose.onNodeWithText("Apagar conta e todos os dados").performClick()
        compose.onNodeWithText("Cancelar").performClick()
        compose.onNodeWithText("ATIVO 👑").assertExists()

        compose.onNodeWithText("Apagar conta e todos os dados").performClick()
        compose.onNodeWithText("Apagar").performClick()
        compose.waitForText("R$ 4,99")
        compose.waitUntil(5_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Dados limpos com sucesso." }
        runBlocking {
            assertTrue(repository.kindleEmailsFlow.first().isEmpty())
            assertTrue(repository.importedBooksFlow.first().isEmpty())
            assertEquals(Triple(0, 5, false), repository.getDailyQuotaFlow().first())
        }
        compose.onNodeWithContentDescription("Voltar").performClick()
        compose.waitForText("Envios hoje: 0 de 5")
        compose.waitForText("Nenhum livro encontrado.", substring = true)
    }
}
