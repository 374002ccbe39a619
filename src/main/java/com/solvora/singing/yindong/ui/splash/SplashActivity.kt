/*
 * Shows the launch screen: it stores agreement links in the key-value store, requires privacy
 * consent before startup goes on, then plays a progress animation and opens the main screen after
 * a fixed delay. initView starts the link lookup first and then runs the consent check. Once
 * consent is recorded, startProgressAnimation requests an account key if none is stored and
 * schedules the switch to MainActivity. Both handlers can hold that pending switch, and both are
 * cleared when the activity is destroyed.
 */
package com.solvora.singing.yindong.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.airbnb.lottie.LottieAnimationView
import com.obtedor.music.ui.MainActivity
import com.music.ui.base.BaseActivity
import com.solvora.singing.yindong.R
import com.app.main.MainApplication
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.common.KeyValueStore
import app.util.common.ChannelUtil
import core.privacy.policy.PrivacyPolicy
import app.ui.common.common.common.common.PrivacyDialog
import app.network.api.ApiClient

class SplashActivity : BaseActivity() {

    private val mainHandler = Handler()
    /**
     * A single Runnable instance, posted with a delay by startProgressAnimation.
     */
    private val openMainRunnable = Runnable { openMainActivity() }
    private val uiHandler = Handler(Looper.getMainLooper())
    override fun onDestroy() {
        super.onDestroy()
        // Dropping every pending callback keeps the delayed openMainActivity from starting
        // MainActivity after this screen is gone.
        uiHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed, so the user cannot leave the splash screen with it; all other keys go
        // to the default handling.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun getAgreementList() {
        val channelInfo:String = ChannelUtil.getChannel(this)
        // For channels containing this marker the links are fixed locally and no network request
        // is made.
        if (channelInfo.contains("baidu")){
            KeyValueStore.put("privacy_agreement","https://h5.examplecorp.example/protocol-config/demoapp/507440506b284c13a421361cef897696.html")
            KeyValueStore.put("user_agreement","https://h5.examplecorp.example/protocol-config/demoapp/c13447036d3546be9879fe2c9dd9aa55.html")
            KeyValueStore.put("sdk_list_agreement","https://h5.examplepartner.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html")
            KeyValueStore.put("detailed_list_agreement","https://h5.examplepartner.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // Otherwise the links come from the server, requested in a coroutine on the main
        // dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiClient(1).service.getProtocols()
                val data = response.data
                // Only a 200 response updates the store; other codes and thrown exceptions leave
                // any previously stored links unchanged.
                if (response.code == 200) {
                    // Protocol types 1, 2, 7 and 8 map to the privacy, user, SDK list and detailed
                    // list keys, while other types and null items are skipped. For example, an
                    // item with protocolType 7 writes its URL under sdk_list_agreement.
                    data?.forEach { item ->
                        item?.let {
                            if (it.protocolType == 1) KeyValueStore.put("privacy_agreement", it.protocolUrl)
                        }
                        item?.let {
                            if (it.protocolType == 2) KeyValueStore.put("user_agreement", it.protocolUrl)
                        }
                        item?.let {
                            if (it.protocolType == 7) KeyValueStore.put("sdk_list_agreement", it.protocolUrl)
                        }
                        item?.let {
                            if (it.protocolType == 8) KeyValueStore.put("detailed_list_agreement", it.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // 请求失败时忽略
            }
        }
    }


    private fun checkPrivacyAndStart() {
        // When consent was already recorded, the dialog is skipped and startup goes straight to
        // the animation.
        if (PrivacyPolicy.isAgreed() ){
            startProgressAnimation()
            return
        }
        PrivacyDialog.show(this,object : PrivacyDialog.AgreeListener{
            override fun onAgree() {
                // Consent is persisted before the application's init method runs and before
                // startup continues.
                PrivacyPolicy.setAgreed(true)
                (application as MainApplication).initUmeng()
                startProgressAnimation()
            }
            override fun onCancel() {
                // Declining closes the splash screen without opening MainActivity.
                finish()
            }
        })

    }


    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Finishing here removes the splash screen, so going back from MainActivity does not
        // return to it.
        finish()
    }

    private fun startProgressAnimation() {
        initAccountKey()
        // MainActivity opens after 4000 ms, whether or not the animation has finished.
        mainHandler.postDelayed(openMainRunnable, 4000)
        // The image folder is set before the animation JSON is loaded, so the animation looks up
        // its images under progress/images.
        findViewById<LottieAnimationView>(R.id.sp_progress).imageAssetsFolder = "progress/images"
        findViewById<LottieAnimationView>(R.id.sp_progress).setAnimation("progress/data.json")
        findViewById<LottieAnimationView>(R.id.sp_progress).playAnimation()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Left empty, so this screen starts no playback.
     */
    override fun onStartPlayback() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // 提前加载协议链接
        getAgreementList()

        // The link request has only been started at this point and does not hold back this consent
        // check.
        checkPrivacyAndStart()
    }
    private fun initAccountKey() {
        val storedKey  = KeyValueStore.getString("callshow_key")
        // An account is requested only when no key is stored.
        if (storedKey .isNullOrEmpty()) {
            // 获取账号
            KeyInfro.getAcccount("demoapp", false, "examplecorp", object : AccountCallBack {
                // Whatever key the callback delivers, null included, is stored under callshow_key;
                // a later call with a null or empty stored key requests an account again.
                override fun callshowInfro(callshowKey: String?) {
                    KeyValueStore.put("callshow_key", callshowKey)
                }
            })
        }
    }
}
