/*
 * Singleton that builds the Retrofit-backed SphyNetApi service once, when the object is first
 * accessed. Its init block creates an OkHttp client with a 10-second connect timeout and basic
 * logging. It then builds Retrofit on the shared base URL, with Gson converters and RxJava2 call
 * adapters.
 */
package com.normevik.sphygmometer.net

import com.normevik.httplib.HttpClient
import com.normevik.sphygmometer.log_i

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object SphyNetClient {

    val sphyNetApi:SphyNetApi

    init {
        log_i("TAG","SphyNetClient init --------------------------------------- ")
        // BASIC logging records request and response lines only, not headers or bodies.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build()

        val retrofitClient = Retrofit.Builder()
            .baseUrl(HttpClient.getBaseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        // sphyNetApi is assigned only here, so all callers share this one service instance.
        sphyNetApi = retrofitClient.create(SphyNetApi::class.java)
    }

}
