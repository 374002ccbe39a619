package com.app.main

import android.app.Application
import android.content.Context
import app.di.modules.modules
import app.util.common.ChannelUtil
import com.blankj.utilcode.util.Utils
import com.umeng.analytics.MobclickAgent
import core.privacy.policy.PrivacyPolicy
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
        if (PrivacyPolicy.isAgreed()) initUmeng()
    }

    /** Starts analytics; only once the user has agreed to the privacy policy. */
    fun initUmeng() = MobclickAgent.init(this, ChannelUtil.getChannel(this))

    companion object {
        private lateinit var app: MainApplication

        @JvmStatic
        fun getAppContext(): Context = app
    }
}
