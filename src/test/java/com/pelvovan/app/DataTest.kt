package com.pelvovan.app

import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.pelvovan.app.data.local.UserPreferencesRepository
import com.pelvovan.app.data.local.UserPreferencesRepository.Companion.KEY_DAILY_SENDS_COUNT
import com.pelvovan.app.data.local.UserPreferencesRepository.Companion.KEY_EXTRA_REWARDED_CREDITS
import com.pelvovan.app.data.local.UserPreferencesRepository.Companion.KEY_LAST_SEND_DATE
import com.pelvovan.app.data.local.dataStore
import com.pelvovan.app.data.model.BookFile
import com.pelvovan.app.data.model.BookFormat
import com.pelvovan.app.data.remote.FeedbackRequest
import com.pelvovan.app.data.remote.FeedbackResponse
import com.pelvovan.app.data.remote.RetrofitClient
import com.pelvovan.app.worker.SendBookWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The quota rules, the background send and feedback. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val repository = UserPreferencesRepository(appContext)

    @Test
    fun aNewDayResetsSendsAndCreditsAndProLiftsTheLimit() = runBlocking {
        repository.clearAllData()
        appContext.dataStore.edit {
            it[KEY_LAST_SEND_DATE] = "2000-01-01"
            it[KEY_DAILY_SENDS_COUNT] = 5
            it[KEY_EXTRA_REWARDED_CREDITS] = 2
        }
        assertEquals(Triple(0, 5, false), repository.getDailyQuotaFlow().first())
        repeat(5) { repository.recordSend() }
        assertFalse(repository.canSendNow())
        repository.addRewardedSendCredit()
        assertEquals(Triple(5, 6, false), repository.getDailyQuotaFlow().first())
        assertTrue(repository.canSendNow())
        repository.recordSend()
        assertFalse(repository.canSendNow())
        repository.setProUser(true)
        assertTrue(repository.canSendNow())
        assertEquals(Triple(6, 6, true), repository.getDailyQuotaFlow().first())
    }

    private fun runWorker(answer: okhttp3.mockwebserver.MockResponse): Pair<WorkInfo, Int> {
        val server = testServer("api/send-to-kindle" to answer)
        runBlocking { repository.clearAllData(); repository.setServerUrl(server.url("/").toString()) }
        val file = deviceBook("Livros/Senhora.epub")
        val book = BookFile(id = file.path, title = "Senhora", filePath = file.path, sizeBytes = file.length(), format = BookFormat.EPUB)
        // A fresh WorkManager for each test, whose network constraint the test meets.
        WorkManagerTestInitHelper.initializeTestWorkManager(appContext)
        SendBookWorker.enqueueSendBook(appContext, book, "eu@kindle.com")
        val workManager = WorkManager.getInstance(appContext)
        var info = workManager.getWorkInfosByTag(SendBookWorker::class.java.name).get().single()
        WorkManagerTestInitHelper.getTestDriver(appContext)!!.setAllConstraintsMet(info.id)
        var waits = 0
        while ((info.runAttemptCount == 0 || info.state == WorkInfo.State.RUNNING) && waits++ < 100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            info = workManager.getWorkInfoById(info.id).get()!!
        }
        // Nothing of this WorkManager is left running for the tests after this one.
        workManager.cancelAllWork().result.get()
        WorkManagerTestInitHelper.closeWorkDatabase()
        return info to server.sentBooks().count { it.contains("eu@kindle.com") }
    }

    @Test
    fun theBackgroundSendReachesTheServer() {
        val (info, sent) = runWorker(json("""{"success":true,"message":"ok","jobId":"1"}"""))
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertEquals(1, sent)
    }

    @Test
    fun aFailedBackgroundSendIsRetried() {
        val (info, sent) = runWorker(json("""{"success":false,"message":"Servidor ocupado"}""", 503))
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(1, info.runAttemptCount)
        assertEquals(1, sent)
    }

    @Test
    fun feedbackReachesTheServerAndItsAnswerIsRead() = runBlocking {
        val server = testServer("api/feedback" to json("""{"success":true,"message":"Obrigado!"}"""))
        val answer = RetrofitClient.createApiService(server.url("/").toString())
            .sendFeedback(FeedbackRequest(deviceId = "abc", deviceModel = "Google Pixel", message = "Adorei o app"))
        assertEquals(FeedbackResponse(true, "Obrigado!"), answer.body())
        val request = server.takeRequest()
        assertEquals("/api/feedback", request.path)
        assertEquals("""{"deviceId":"abc","deviceModel":"Google Pixel","message":"Adorei o app"}""", request.body.readUtf8())
    }
}
