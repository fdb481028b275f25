/*
 * Builds the full addresses of four pages by appending a fixed path to ServerSettings.appHost,
 * which is read again on every call, so a changed host takes effect at once.
 */
package com.sytemex.player.common

import com.obraren.sceneadsdk.base.ServerSettings

/**
 * 应用服务器上的页面地址
 */
object UrlMgr {

    fun getServiceProtocolUrl(): String = ServerSettings.appHost + "/pages/service_protocol.html"

    fun getPrivacyPolicyUrl(): String = ServerSettings.appHost + "/pages/privacy_policy.html"

    fun getCustomerServiceUrl(): String = ServerSettings.appHost + "/pages/customer_service.html"

    fun getIdiomAnswerUrl(): String = ServerSettings.appHost + "/pages/idiom_answer.html"
}
