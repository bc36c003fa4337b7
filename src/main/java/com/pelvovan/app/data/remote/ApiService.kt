/*
 * Declares five server endpoints as suspending Retrofit calls. Each returns a raw Response, so
 * callers check the status and the body themselves. RetrofitClient builds the implementation
 * against a base URL, and each relative path below is resolved against it.
 */
package com.pelvovan.app.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {
    /**
     * In this multipart upload, the file part names itself, and the other parts take the names
     * given here. Retrofit leaves null optional parts out of the request.
     */
    @POST("api/send-to-kindle")
    @Multipart
    suspend fun sendBookToKindle(
        @Part file: MultipartBody.Part,
        @Part("target_email") targetEmail: RequestBody,
        @Part("title") title: RequestBody? = null,
        @Part("device_id") deviceId: RequestBody? = null
    ): Response<SendBookResponse>

    @GET("api/announcement")
    suspend fun getAnnouncement(): Response<AnnouncementResponse>

    @POST("api/device/ping")
    suspend fun pingDevice(
        @Body request: DevicePingRequest
    ): Response<DevicePingResponse>

    @POST("api/feedback")
    suspend fun sendFeedback(
        @Body request: FeedbackRequest
    ): Response<FeedbackResponse>

    /**
     * Sends the key and the device id as a JSON body, converted by Gson.
     */
    @POST("api/activate-pro")
    suspend fun activatePro(
        @Body request: ActivateProRequest
    ): Response<ActivateProResponse>
}
