package com.app.main

import android.app.Application
import android.content.Context
import app.di.modules.modules
import com.blankj.utilcode.util.Utils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
        Utils.init(this)
        // A later Application in the same process (as under tests) starts Koin afresh.
        stopKoin()
        startKoin {
            androidContext(this@MainApplication)
            modules(modules)
        }
    }

    companion object {
        private lateinit var app: MainApplication

        @JvmStatic
        fun getAppContext(): Context = app
    }
}
