/*
 * Provides two Retrofit ApiService instances for the same base URL, each with string and JSON
 * converters and RxJava2 call adapters. Each property builds its OkHttp client and service on
 * first access and reuses them after that. The two differ only in their client: uploadFileService
 * adds a HeaderInterceptor to every request, while downFileService sends requests without it.
 */
package com.meltatec.android.networks

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import network.ApiConfig
import network.ApiService
import network.HeaderInterceptor

object HttpsUploadFileManager {

    val uploadFileService: ApiService by lazy {
        val builder = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
        val okHttpClient: okhttp3.OkHttpClient = builder.build()

        Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(ApiConfig.baseUrl)
            .build()
            .create(ApiService::class.java)
    }
    val downFileService: ApiService by lazy {
        val okHttpClient = okhttp3.OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS).build()
        Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(ApiConfig.baseUrl)
            .build()
            .create(ApiService::class.java)
    }


}
