// Stand-in for the social-login module's ServiceBuilder (com.galvelin.sociallogin, not a registry package;
// sign-in: plain stand-in): a Retrofit client (Gson) for the LinkedIn endpoints the sign-in calls.
package com.galvelin.sociallogin.service

import com.galvelin.sociallogin.model.AccessToken
import com.galvelin.sociallogin.model.LinkednUserDetals
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

object ServiceBuilder {
    fun buildService(baseUrl: String): LinkedInService =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LinkedInService::class.java)
}

interface LinkedInService {
    @FormUrlEncoded
    @POST("oauth/v2/accessToken")
    fun getLinkedInAccessToken(@FieldMap fields: Map<String, String>): Call<AccessToken>

    @GET("v2/me")
    fun getLinkedInProfile(
        @Header("Authorization") origin: String,
        @Query("projection") fields: String
    ): Call<LinkednUserDetals>
}
