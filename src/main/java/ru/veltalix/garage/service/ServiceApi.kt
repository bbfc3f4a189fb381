/*
 * Declares the Retrofit endpoints for client accounts, vehicles, chat messages, repair orders and
 * device tokens, each a suspend function whose result arrives wrapped in Envelope. The three
 * api/public calls send no Authorization header, while every api/client call takes the header
 * value as its first argument.
 */
package ru.veltalix.garage.service

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT

/*
 * The Authorization header value is supplied per call.
 */
interface ServiceApi {

    @POST("api/public/clients/register")
    suspend fun register(@Body body: RegisterBody): Envelope<AuthResult>

    @POST("api/public/clients/login")
    suspend fun login(@Body body: LoginBody): Envelope<AuthResult>

    /**
     * Like register and login it sends no Authorization header, and its Envelope carries Unit
     * rather than data.
     */
    @POST("api/public/clients/password/forgot")
    suspend fun forgotPassword(@Body body: ForgotBody): Envelope<Unit>

    @POST("api/client/logout")
    suspend fun logout(@Header("Authorization") bearer: String): Envelope<Unit>

    @GET("api/client/me")
    suspend fun me(@Header("Authorization") bearer: String): Envelope<ClientDto>

    @PATCH("api/client/me")
    suspend fun updateMe(
        @Header("Authorization") bearer: String,
        @Body body: UpdateMeBody,
    ): Envelope<ClientDto>

    @GET("api/client/vehicles")
    suspend fun vehicles(@Header("Authorization") bearer: String): Envelope<List<ServerVehicleDto>>

    /**
     * PUT sends the sync body and gets back a vehicle list of the same type that vehicles()
     * returns.
     */
    @PUT("api/client/vehicles")
    suspend fun syncVehicles(
        @Header("Authorization") bearer: String,
        @Body body: VehiclesSyncBody,
    ): Envelope<List<ServerVehicleDto>>

    @GET("api/client/messages")
    suspend fun messages(@Header("Authorization") bearer: String): Envelope<List<ChatMessageDto>>

    @POST("api/client/messages")
    suspend fun sendMessage(
        @Header("Authorization") bearer: String,
        @Body body: MessageBody,
    ): Envelope<Unit>

    @GET("api/client/orders")
    suspend fun repairs(@Header("Authorization") bearer: String): Envelope<List<RepairDto>>

    @POST("api/client/device-tokens")
    suspend fun registerDeviceToken(
        @Header("Authorization") bearer: String,
        @Body body: DeviceTokenBody,
    ): Envelope<Unit>

    /**
     * Retrofit's own DELETE annotation does not allow a request body, so the generic HTTP
     * annotation with hasBody = true sends the same DeviceTokenBody type used for registering.
     */
    @HTTP(method = "DELETE", path = "api/client/device-tokens", hasBody = true)
    suspend fun unregisterDeviceToken(
        @Header("Authorization") bearer: String,
        @Body body: DeviceTokenBody,
    ): Envelope<Unit>
}
