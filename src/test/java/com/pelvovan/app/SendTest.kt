package com.pelvovan.app

import android.os.Vibrator
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sending one book or the selection, the daily quota, the ping and announcement. */
@RunWith(RobolectricTestRunner::class)
class SendTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun sendsOneBookThenMarksItSentCountsItAndVibrates() {
        deviceBook("Livros/Iracema.pdf", 2048)
        val server = testServer()
        launchApp(server) { it.saveKindleEmails(listOf(kindle)) }
        compose.waitForText("Iracema")
        compose.onNodeWithContentDescription("Enviar Iracema").performClick()
        compose.waitForText("Livro enviado com sucesso!")
        compose.onNodeWithText("✓ ENVIADO").assertExists()
        compose.onNodeWithText("Envios hoje: 1 de 5").assertExists()

        val body = server.sentBooks().single()
        for (part in listOf(
            "name=\"file\"; filename=\"Iracema.pdf\"", "Content-Type: application/pdf", "a".repeat(2048),
            "name=\"target_email\"", "eu@kindle.com", "name=\"title\"", "name=\"device_id\""
        )) assertTrue(part, body.contains(part))
        assertEquals(150L, shadowOf(appContext.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun aRefusedSendShowsTheServersMessageAndCountsNothing() {
        deviceBook("Livros/Iracema.pdf")
        launchApp(testServer("api/send-to-kindle" to json("""{"success":false,"message":"E-mail do Kindle inválido."}""", 400))) {
            it.saveKindleEmails(listOf(kindle))
        }
        compose.waitForText("Iracema")
        compose.onNodeWithContentDescription("Enviar Iracema").performClick()
        compose.waitForText("E-mail do Kindle inválido.")
        compose.onNodeWithText("Envios hoje: 0 de 5").assertExists()
        compose.onAllNodesWithText("✓ ENVIADO").assertCountEquals(0)
    }

    @Test
    fun sendsTheSelectionToTheDefaultEmailAfterOneIsRegistered() {
        deviceBook("Livros/Iracema.pdf")
        deviceBook("Livros/Senhora.epub")
        val server = testServer()
        launchApp(server).use {
            compose.waitForText("Iracema")
            compose.onNodeWithText("Selecionar todos").performClick()
            compose.onNodeWithText("Enviar selecionados").performClick()
            compose.onNodeWithText("Cadastrar e-mail").performClick()
            compose.onNodeWithText("E-mail do Kindle").performTextInput("eu@kindle.com")
            compose.onNodeWithText("Adicionar").performClick()
            compose.waitForText("Kindle (padrão)")
            compose.onNodeWithContentDescription("Voltar").performClick()

            compose.waitForText("Senhora")
            compose.onNodeWithText("Selecionar todos").performClick()
            compose.waitForText("Para: eu@kindle.com")
            compose.onNodeWithText("Enviar selecionados").performClick()
            compose.waitForText("🎉 Todos os 2 livros foram enviados com sucesso!")
            compose.onAllNodesWithText("✓ ENVIADO").assertCountEquals(2)
            assertEquals(2, server.sentBooks().count { it.contains("eu@kindle.com") })
        }
    }

    @Test
    fun theQuotaStopsTheBatchUntilARewardedSendOrPro() {
        deviceBook("Livros/Iracema.pdf")
        deviceBook("Livros/Senhora.epub")
        val server = testServer()
        launchApp(server) {
            it.saveKindleEmails(listOf(kindle))
            repeat(4) { _ -> it.recordSend() }
        }
        compose.waitForText("Envios hoje: 4 de 5")
        compose.onNodeWithText("Selecionar todos").performClick()
        compose.onNodeWithText("Enviar selecionados").performClick()
        compose.waitForText("1 de 2 livros enviados. Limite diário atingido.")
        compose.onNodeWithText("Limite diário atingido").assertExists()
        assertEquals(1, server.sentBooks().size)

        compose.onNodeWithText("Assistir anúncio (+1 envio)").performClick()
        compose.waitForText("Envios hoje: 5 de 6")
        compose.onNodeWithText("Enviar selecionados").performClick()
        compose.waitForText("Limite diário atingido")
        compose.onNode(hasText("Seja PRO") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Passo 1: Pagar via Pix")
    }

    @Test
    fun theServersProAnswerAndAnnouncementShowAtStart() {
        val server = testServer(
            "api/device/ping" to json("""{"success":true,"isPro":true}"""),
            "api/announcement" to json("""{"active":true,"message":"Manutenção hoje às 22h"}""")
        )
        launchApp(server)
        compose.waitForText("Manutenção hoje às 22h")
        compose.waitForText("👑 PRO: envios ilimitados")
        assertTrue(server.takeRequest().body.readUtf8().contains("\"deviceModel\""))
        compose.onNodeWithText("OK").performClick()
        compose.onAllNodesWithText("Manutenção hoje às 22h").assertCountEquals(0)
    }
}
