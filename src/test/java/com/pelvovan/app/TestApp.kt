package com.pelvovan.app

import android.content.Context
import android.os.Environment
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.model.KindleEmail
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

val appContext: Context get() = ApplicationProvider.getApplicationContext()

val kindle = KindleEmail("1", "eu@kindle.com", isDefault = true)

/** A book file on the device's shared storage, where the library scan looks. */
fun deviceBook(path: String, size: Int = 10): File =
    File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size) { 'a'.code.toByte() }) }

/** The app's server as the tests play it: each path answers [answers] or its usual reply. */
fun testServer(vararg answers: Pair<String, MockResponse>): MockWebServer =
    MockWebServer().apply { dispatcher = answering(*answers); start() }

fun answering(vararg answers: Pair<String, MockResponse>) = object : Dispatcher() {
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path!!.removePrefix("/")
        return answers.toMap()[path] ?: json(
            when (path) {
                "api/device/ping" -> """{"success":true,"isPro":false}"""
                "api/announcement" -> """{"active":false}"""
                else -> """{"success":true,"message":"ok","jobId":"job-1"}"""
            }
        )
    }
}

/** The bodies of the books that reached the server so far. */
fun MockWebServer.sentBooks(): List<String> = requestsTo("api/send-to-kindle")

/** The bodies of the requests to [path] so far. */
fun MockWebServer.requestsTo(path: String): List<String> =
    generateSequence { takeRequest(500, TimeUnit.MILLISECONDS) }.filter { it.path == "/$path" }.map { it.body.readUtf8() }.toList()

fun json(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

/** Clears what earlier tests stored, points the server URL setting at [server] and starts the app. */
fun launchApp(
    server: MockWebServer,
    prepare: suspend (UserPreferencesRepository) -> Unit = {}
): ActivityScenario<MainActivity> {
    val repository = UserPreferencesRepository(appContext)
    runBlocking {
        repository.clearAllData()
        repository.setServerUrl(server.url("/").toString())
        prepare(repository)
    }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** From the home screen, opens [item] of the drawer and waits for the screen to show [shows]. */
fun ComposeTestRule.openFromDrawer(item: String, shows: String) {
    waitForText("Minha Biblioteca")
    onNodeWithContentDescription("Menu").performClick()
    onNodeWithText(item).performClick()
    waitForText(shows)
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
