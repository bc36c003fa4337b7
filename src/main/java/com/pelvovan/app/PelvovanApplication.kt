package com.pelvovan.app

import android.app.Application
import androidx.work.Configuration

/**
 * Gives WorkManager its configuration, so that it starts on demand the first time a book is queued
 * for a background send (SendBookWorker.enqueueSendBook).
 */
class PelvovanApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
