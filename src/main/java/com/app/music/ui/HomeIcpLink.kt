/*
 * Opens the government ICP filing lookup page in the in-app web viewer through WebPageOpener,
 * using the fragment's host activity and a fixed page title.
 */
package com.app.music.ui

import app.web.common.page.WebPageOpener

class HomeIcpLink(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke(): Unit {

        fragment.apply {
            WebPageOpener.open(
                    activity = requireActivity(),
                    url = "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    title = "ICP/IP地址/域名信息备案管理系统",
            )
        }
    }
}
