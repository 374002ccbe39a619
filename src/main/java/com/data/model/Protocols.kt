package com.data.model

/** An agreement link: protocolType 1 privacy, 2 user agreement, 7 SDK list, 8 detailed list. */
data class ProtocolItem(val protocolType: Int, val protocolUrl: String)

/** The hot-search words. */
class SearchHistoryBean(var data: List<String>? = null)

/** The config value the server answers for the requested config key. */
data class UpdateStatusResult(val configKey: String?, val configValue: String?)
