/*
 * Sends app-server requests. The body object is turned into JSON with Gson and posted to the
 * server host plus the given path, and the raw response text goes to a GsonConsumer on the main
 * thread. The Retrofit service is built lazily on the first request, and the returned Disposable
 * lets the caller cancel.
 */
package com.normevex.sim.http

import com.google.gson.Gson
import com.normevex.sim.rx.GsonConsumer
import com.obraren.sceneadsdk.base.ServerSettings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 应用服务器请求：POST JSON 到服务器地址加路径，结果在主线程回调
 */
object RetrofitHelper {

    private interface Api {
        @POST
        fun post(@Url url: String, @Body body: RequestBody): Observable<ResponseBody>
    }

    private val api: Api by lazy {
        Retrofit.Builder()
            // 每次请求都用完整地址，baseUrl 只是 Retrofit 的必填项
            .baseUrl(ServerSettings.appHost + "/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }

    fun <T> request(path: String, body: Any, onSuccess: GsonConsumer<T>, onError: Consumer<Throwable?>): Disposable {
        val json = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(body))
        // No converter factory is registered, so the reply arrives as a ResponseBody and string()
        // reads it on the IO thread. JSON parsing then happens in onSuccess on the main thread.
        return api.post(ServerSettings.appHost + path, json)
            .map { it.string() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError)
    }
}
