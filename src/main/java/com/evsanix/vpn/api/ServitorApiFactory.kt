/*
 * Builds a ServitorApi client for one base URL, using Gson to convert JSON bodies.
 */
package com.evsanix.vpn.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServitorApiFactory {
    /**
     * Retrofit rejects a base URL whose path does not end in '/'.
     */
    fun connect(url: String): ServitorApi = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ServitorApi::class.java)
}
