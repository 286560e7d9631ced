/*
 * Performs process-wide setup when the application starts. It exposes the application through
 * AppHolder, registers activity lifecycle callbacks, starts Koin with the four app modules and
 * installs a default uncaught exception handler.
 */
package com.pellaren.deepdraw

import core.AppHolder
import crash.UncaughtHandler
import lifecycle.LifecycleCallbacks
import android.app.Application
import com.pellaren.deepdraw.di.appModule
import com.pellaren.deepdraw.di.cancellationModule
import com.pellaren.deepdraw.di.screensModule
import com.pellaren.deepdraw.di.shellModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        val application = applicationContext as Application
        AppHolder.application = application
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks())

        try {
            // Stopping first lets startKoin run even if a Koin context already exists in this
            // process; any exception from the stop is ignored.
            stopKoin()
        } catch (e: Exception) {
            // Nothing to stop.
        }
        startKoin {
            androidContext(this@MainApplication)
            modules(appModule, shellModule, cancellationModule, screensModule)
        }

        Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler(this))
    }
}
