/*
 * Turns RetrofitHelper's string results into typed callbacks, reading the target type from the
 * subclass on each call.
 */
package com.normevex.sim.rx

import com.google.gson.Gson
import com.normevex.sim.http.bean.HttpResult
import io.reactivex.functions.Consumer
import java.lang.reflect.ParameterizedType

/**
 * 把返回的 JSON 按子类声明的类型解析后交给 onSuccess；解析失败或服务器返回失败码时抛出，由请求的错误回调处理
 */
abstract class GsonConsumer<T> : Consumer<String> {

    override fun accept(body: String) {
        // The cast needs the subclass to extend GsonConsumer directly with a concrete type, as in
        // object : GsonConsumer<HttpResult<X>>().
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val result: T = Gson().fromJson(body, type)
        if (result is HttpResult<*> && !result.isSuccess()) {
            throw IllegalStateException("code ${result.code}: ${result.message}")
        }
        onSuccess(result)
    }

    abstract fun onSuccess(data: T)
}
