package core.privacy.policy

import app.util.common.KeyValueStore

/** Whether the user agreed to the privacy policy and user agreement. */
object PrivacyPolicy {
    private const val KEY_AGREED = "privacyAgreed"

    fun isAgreed() = KeyValueStore.getBoolean(KEY_AGREED)

    fun setAgreed(agreed: Boolean) = KeyValueStore.put(KEY_AGREED, agreed)
}
