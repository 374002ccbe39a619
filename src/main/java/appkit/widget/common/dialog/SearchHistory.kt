package appkit.widget.common.dialog

import app.util.common.KeyValueStore
import app.util.common.MusicMapper

/** The ring-search keywords, oldest first, stored as one JSON list. */
class SearchHistory {
    private val key = "ringSearchHistory"

    /** A fresh copy on every read. */
    val list: MutableList<String>
        get() = MusicMapper.stringToList(KeyValueStore.getString(key), String::class.java)

    /** Adds the keyword as the newest entry, once. */
    fun add(keyword: String) {
        save(list.apply { remove(keyword); add(keyword) })
    }

    /** Removes the keyword and returns the rest. */
    fun remove(keyword: String): MutableList<String> = list.apply { remove(keyword) }.also { save(it) }

    fun clear() = KeyValueStore.put(key, null)

    private fun save(keywords: List<String>) = KeyValueStore.put(key, MusicMapper.toJson(keywords))
}
