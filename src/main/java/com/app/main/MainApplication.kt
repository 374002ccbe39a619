package com.app.main

import android.app.Application
import android.content.Context

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: MainApplication

        @JvmStatic
        fun getAppContext(): Context = app
    }
}
