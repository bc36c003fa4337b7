package com.pelvovan.app

import android.os.Environment
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.pelvovan.app.data.local.UserPreferencesRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start on this machine (tools/start.sh runs it; it is no test): MainActivity under
 * Robolectric with the server URL setting at -Dserver.url, printing what the home screen shows.
 * The files of the folder -Dbooks, if given, are put on the device's storage first.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        System.getProperty("books")?.let { File(it).copyRecursively(Environment.getExternalStorageDirectory(), overwrite = true) }
        runBlocking { UserPreferencesRepository(appContext).setServerUrl(System.getProperty("server.url", "http://127.0.0.1:8787/")) }
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Minha Biblioteca")
        Thread.sleep(3_000) // the ping, the announcement and the library scan
        compose.waitForIdle()
        println("=== The home screen shows:")
        // The screen, then any dialog over it.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::printTexts)
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach(::printTexts)
    }
}
