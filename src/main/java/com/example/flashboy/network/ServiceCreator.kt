/*
 * Builds one Retrofit instance lazily and creates two service proxies from it: Api for the three
 * GET requests (config, server list, location) and UploadClient for the POST report. Both proxies
 * share the base URL, the 10-second connect and read timeouts and the Gson converter, and nothing
 * is built until api or uploadClient is first read.
 */
package com.example.flashboy.network

import com.example.flashboy.AppConfig
import com.example.flashboy.network.bean.ConfigBean
import com.example.flashboy.network.bean.IpDataBean
import com.example.flashboy.network.bean.VpsBean
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

/**
 * Retrofit clients of the backend. The system property "flashboy.serverHost" points them at
 * another host than AppConfig.serverHost.
 */
object ServiceCreator {
    interface Api {
        @GET(AppConfig.firstEndpointPath)
        suspend fun requestConfig(): ConfigBean

        @GET(AppConfig.secondEndpointPath)
        suspend fun requestVps(): VpsBean

        @GET(AppConfig.thirdEndpointPath)
        suspend fun getLocationJson(): IpDataBean
    }

    interface UploadClient {
        @POST(AppConfig.fourthEndpointPath)
        suspend fun reportPortInfo(@Body body: JsonObject): JsonObject
    }

    /**
     * The "/" is appended because Retrofit rejects a base URL that does not end in a slash. The
     * property is read only once, on first use, so setting it later has no effect.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("flashboy.serverHost", AppConfig.serverHost) + "/")
            .client(OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val api: Api by lazy { retrofit.create(Api::class.java) }

    val uploadClient: UploadClient by lazy { retrofit.create(UploadClient::class.java) }
}
