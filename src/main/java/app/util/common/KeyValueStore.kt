package app.util.common

import android.content.Context
import com.app.main.MainApplication

/** The app's stored settings, one SharedPreferences file. */
object KeyValueStore {
    private val prefs get() = MainApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Stores a String, Boolean, Int or Long; null removes the key. */
    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** "" when the key is not set. */
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    fun getBoolean(key: String, default: Boolean = false) = prefs.getBoolean(key, default)

    fun getInt(key: String, default: Int = 0) = prefs.getInt(key, default)
}
