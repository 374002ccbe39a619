package app.util.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** JSON of the stored songs and playlists. */
object MusicMapper {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    /** An empty list for null or blank JSON. */
    fun <T> stringToList(json: String?, type: Class<T>): MutableList<T> =
        if (json.isNullOrBlank()) mutableListOf()
        else gson.fromJson(json, TypeToken.getParameterized(MutableList::class.java, type).type)
}
