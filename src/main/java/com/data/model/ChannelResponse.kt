package com.data.model

/**
 * The column tree of the content catalogue: one "轮播图" column whose children carry banner images
 * (simg), and the list columns whose ids the lists are fetched by.
 */
class ChannelResponse(val data: Data?) {
    class Data(val cols: List<Col>?) {
        class Col(val id: String, val name: String?, val simg: String?, val cols: List<Col>?) {
            var isSelected = false
        }
    }
}
