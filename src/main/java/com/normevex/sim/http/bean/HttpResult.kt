/*
 * Only code 0 counts as success, and GsonConsumer throws on any other code.
 */
package com.normevex.sim.http.bean

/**
 * 应用服务器的返回包
 */
class HttpResult<T>(val code: Int, val message: String?, val data: T) {

    fun isSuccess(): Boolean = code == 0
}
