package com.pelvovan.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.espresso.Espresso
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun drawerReachesEveryScreenAndBackReturnsHome() {
        launchApp(testServer())
        compose.waitForText("Envios hoje: 0 de 5")
        for ((item, title) in listOf(
            "E-mails do Kindle" to "Adicionar e-mail",
            "Configurações" to "Temas",
            "Seja PRO" to "Passo 1: Pagar via Pix"
        )) {
            compose.openFromDrawer(item, title)
            Espresso.pressBack()
        }
        compose.waitForText("Minha Biblioteca")
    }
}
