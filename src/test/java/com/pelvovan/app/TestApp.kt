package com.pelvovan.app

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelvovan.app.data.local.UserPreferencesRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** The app's server as the tests play it: each path answers [answers] or its usual reply. */
fun testServer(vararg answers: Pair<String, MockResponse>): MockWebServer = MockWebServer().apply {
    val byPath = answers.toMap()
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val path = request.path!!.removePrefix("/")
            return byPath[path] ?: json(
                when (path) {
                    "api/device/ping" -> """{"success":true,"isPro":false}"""
                    "api/announcement" -> """{"active":false}"""
                    else -> """{"success":true,"message":"ok","jobId":"job-1"}"""
                }
            )
        }
    }
    start()
}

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

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
