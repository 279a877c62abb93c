/*
 * Declares the Retrofit calls RestClient sends. Each takes its headers as a map, and every call
 * but download returns the body as a String.
 */
package com.tormelin.net.retrofit

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The server calls; every call takes the full URL. */
@JvmSuppressWildcards
interface RestService {
    @GET
    fun get(@Url url: String, @HeaderMap headers: Map<String, String?>, @QueryMap params: Map<String, Any?>): Call<String>

    /**
     * Params go in a form-encoded body, not in the query string.
     */
    @FormUrlEncoded
    @POST
    fun post(@Url url: String, @HeaderMap headers: Map<String, String?>, @FieldMap params: Map<String, Any?>): Call<String>

    /**
     * The body's own media type becomes the Content-Type.
     */
    @POST
    fun postRaw(@Url url: String, @HeaderMap headers: Map<String, String?>, @Body body: RequestBody): Call<String>

    /**
     * Each map entry becomes a named part beside the file part.
     */
    @Multipart
    @POST
    fun upload(@Url url: String, @HeaderMap headers: Map<String, String?>, @PartMap params: Map<String, RequestBody>, @Part file: MultipartBody.Part): Call<String>

    @Streaming
    @GET
    fun download(@Url url: String, @HeaderMap headers: Map<String, String?>, @QueryMap params: Map<String, Any?>): Call<ResponseBody>
}
