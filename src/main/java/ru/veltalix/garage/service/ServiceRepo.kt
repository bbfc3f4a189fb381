/*
 * Turns requests to the remote service into ServiceResult values. Anonymous requests go straight
 * through call. Authorized ones go through authorized, which reads the stored token from session,
 * prefixes it with Bearer and then delegates to call. Login and registration save the returned
 * token and client name before sending the push token, so later authorized calls find a session.
 * An HTTP 401 from any request clears the session, and logout clears it whatever the server
 * answers.
 */
package ru.veltalix.garage.service

import android.content.Context
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Data layer for the service client: wraps the API with the session, error handling
 * and unwrapping of the response envelope.
 *
 * Request methods return [ServiceResult], so callers in the UI layer don't have to
 * deal with exceptions.
 */
class ServiceRepo(context: Context) {

    /**
     * Public, so code outside this class reaches the same session that authorized, updateProfile
     * and logout read.
     */
    val session = ServiceSession(context)

    /**
     * ignoreUnknownKeys lets responses carry extra fields without failing to decode. With
     * explicitNulls off, null fields such as a blank patronymic are left out of request bodies.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /** The shop's address; the system property garage.service.url points it elsewhere (tests, the start here). */
    private val api: ServiceApi = Retrofit.Builder()
        .baseUrl((System.getProperty("garage.service.url") ?: "https://garage-service.example").trimEnd('/') + "/")
        .client(
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ServiceApi::class.java)

    // ---- Anonymous ----

    suspend fun login(login: String, password: String): ServiceResult<ClientDto> = call {
        // The login is trimmed but the password is sent exactly as typed.
        val r = api.login(LoginBody(login = login.trim(), password = password))
        // A success response without data throws IllegalArgumentException, which call turns into
        // the parse-failure message.
        val data = requireNotNull(r.data) { "Пустой ответ входа." }
        // Saving before the push registration keeps the client logged in even when that
        // registration fails.
        session.save(data.token, data.client.name)
        registerDeviceToken(data.token)
        data.client
    }

    suspend fun register(
        lastName: String, firstName: String, patronymic: String,
        phone: String, email: String, password: String,
    ): ServiceResult<ClientDto> = call {
        // A blank patronymic becomes null and is therefore omitted from the body rather than sent
        // empty.
        val r = api.register(
            RegisterBody(
                lastName = lastName.trim(), firstName = firstName.trim(),
                patronymic = patronymic.trim().takeIf { it.isNotBlank() },
                phone = phone.trim(), email = email.trim(), password = password,
            )
        )
        val data = requireNotNull(r.data) { "Пустой ответ регистрации." }
        session.save(data.token, data.client.name)
        registerDeviceToken(data.token)
        data.client
    }

    // ---- Authorized ----

    suspend fun me() = authorized { h -> requireNotNull(api.me(h).data) { "Пустой ответ профиля." } }

    suspend fun updateProfile(lastName: String, firstName: String, patronymic: String, email: String) =
        authorized { h ->
            val d = requireNotNull(api.updateMe(h, UpdateMeBody(
                lastName = lastName.trim(), firstName = firstName.trim(),
                patronymic = patronymic.trim().takeIf { it.isNotBlank() }, email = email.trim(),
            )).data) { "Пустой ответ сохранения." }
            // Stores the server's name with the current token. If no token is stored any more,
            // nothing is saved.
            session.currentToken()?.let { session.save(it, d.name) }
            d
        }

    /**
     * A missing data field counts as an empty list, not as an error.
     */
    suspend fun vehicles() = authorized { h -> api.vehicles(h).data ?: emptyList() }

    /** Uploads the given vehicle cards and returns the server's vehicle list. */
    suspend fun syncVehicles(cards: List<VehicleCardBody>) =
        authorized { h -> api.syncVehicles(h, VehiclesSyncBody(cards)).data ?: emptyList() }

    /**
     * Needs no session, so it uses call directly. The server's message is returned when present,
     * otherwise a fixed text.
     */
    suspend fun forgotPassword(email: String): ServiceResult<String> = call {
        val r = api.forgotPassword(ForgotBody(email = email.trim()))
        r.message ?: "Письмо отправлено."
    }

    suspend fun repairs() = authorized { h -> api.repairs(h).data ?: emptyList() }

    suspend fun messages() = authorized { h -> api.messages(h).data ?: emptyList() }

    /**
     * Only success matters, so the response is dropped and Unit returned.
     */
    suspend fun send(body: String) = authorized { h -> api.sendMessage(h, MessageBody(body.trim())) ; Unit }

    suspend fun logout() {
        // Every failure here is swallowed. A failed device unregistration still lets the logout
        // request run, and neither can stop session.clear.
        runCatching {
            session.currentToken()?.let { bearer ->
                Push.token()?.let { token ->
                    runCatching { api.unregisterDeviceToken("Bearer $bearer", DeviceTokenBody(token)) }
                }
                api.logout("Bearer $bearer")
            }
        }
        // Runs after any outcome, so the local session ends even offline.
        session.clear()
    }

    private suspend fun registerDeviceToken(bearer: String) {
        // Without a push token there is nothing to register.
        val token = Push.token() ?: return
        // Push must not block login: a failed registration is ignored.
        runCatching {
            api.registerDeviceToken("Bearer $bearer", DeviceTokenBody(token = token, deviceName = Push.deviceModel))
        }
    }


    /**
     * Sends a fresh push token for the logged-in client. Safe to call before login:
     * it simply does nothing without a session.
     */
    suspend fun syncDeviceToken(device: String) {
        // Sends the given token, not Push.token(), and makes no request when there is no session.
        val bearer = session.currentToken() ?: return
        runCatching {
            api.registerDeviceToken("Bearer $bearer", DeviceTokenBody(token = device, deviceName = Push.deviceModel))
        }
    }

    // ---- Helpers ----

    private suspend fun <T> authorized(block: suspend (String) -> T): ServiceResult<T> {
        // A missing token yields Fail with authExpired set, without any network call.
        val bearer = session.currentToken()
            ?: return ServiceResult.Fail("Войдите в кабинет.", authExpired = true)
        return call { block("Bearer $bearer") }
    }

    /**
     * HTTP errors become the server's message, IO errors a no-connection message, and any other
     * exception a parse-failure message.
     */
    private suspend fun <T> call(block: suspend () -> T): ServiceResult<T> = try {
        ServiceResult.Ok(block())
    } catch (e: HttpException) {
        val body = try {
            // Decodes the error body as an envelope without data. A missing or malformed body
            // leaves body null.
            val raw = e.response()?.errorBody()?.string().orEmpty()
            json.decodeFromString(Envelope.serializer(kotlinx.serialization.serializer<Unit>()), raw)
        } catch (_: Throwable) { null }
        if (e.code() == 401) session.clear()
        // Takes the first message of the first field in errors, so errors {"email": ["taken"]}
        // gives "taken". Failing that it uses message, then a text containing the status code,
        // such as 500.
        val firstError = body?.errors?.values?.firstOrNull()?.firstOrNull()
        ServiceResult.Fail(
            message = firstError ?: body?.message ?: "Ошибка сети (${e.code()}).",
            authExpired = e.code() == 401,
        )
    } catch (e: IOException) {
        ServiceResult.Fail("Нет связи с сервисом. Проверьте интернет.")
    } catch (e: CancellationException) {
        // CancellationException is an IllegalStateException, so it must be rethrown before the
        // Exception branch, or cancellation would become a Fail.
        throw e
    } catch (e: Exception) {
        ServiceResult.Fail("Не удалось разобрать ответ сервиса.")
    }
}
