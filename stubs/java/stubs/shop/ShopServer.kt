/*
 * Stand-in for the repair shop's server, which can't be had here (see README): a small working
 * replacement of the client API that service/ServiceApi.kt calls, on a loopback port, kept in
 * memory. It keeps clients, their vehicles (synced by client_car_id), chat messages and device
 * tokens. Repair orders are the shop's: they come from a data file loaded at start
 * (stubs/shop-orders.json) and belong to the client whose e-mail or phone they name.
 * Every answer is the envelope {data, message, errors}; api/client/ calls need "Bearer <token>".
 */
package stubs.shop

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class ShopServer(port: Int = 0, ordersFile: File = File("stubs/shop-orders.json")) {
    private class Answer(val code: Int, message: String, val errors: Map<String, List<String>>? = null) :
        Exception(message)

    private class Message(val id: Long, val body: String, val fromClient: Boolean, val at: String, var read: Boolean)

    private class Client(val id: Long, val fields: MutableMap<String, String?>, var password: String) {
        val vehicles = mutableListOf<MutableMap<String, JsonElement>>()
        val messages = mutableListOf<Message>()
        val devices = mutableMapOf<String, String?>()
        val name get() = listOf("last_name", "first_name", "patronymic").mapNotNull { fields[it] }.joinToString(" ")
        fun json() = JsonObject(mapOf("id" to JsonPrimitive(id), "name" to JsonPrimitive(name)) +
            fields.mapValues { JsonPrimitive(it.value) })
    }

    private val orders = Json.parseToJsonElement(ordersFile.readText()).jsonArray.map { it.jsonObject }
    private val clients = mutableListOf<Client>()
    private val sessions = mutableMapOf<String, Client>()
    private var lastId = 0L
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Requests answered so far. */
    @Volatile var requests = 0
        private set

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { handle(it) }
        http.start()
    }

    fun stop() = http.stop(0)

    /** Device tokens registered for the client with this e-mail. */
    fun devices(email: String): Set<String> = synchronized(this) { byEmail(email)?.devices?.keys?.toSet().orEmpty() }

    private fun handle(ex: HttpExchange) {
        val (code, answer) = synchronized(this) {
            requests++
            try {
                val text = ex.requestBody.readBytes().decodeToString()
                val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
                route(ex.requestMethod + " " + ex.requestURI.path.trim('/'), ex.requestHeaders.getFirst("Authorization"), body)
            } catch (a: Answer) {
                a.code to envelope(message = a.message, errors = a.errors)
            } catch (e: IllegalArgumentException) {
                400 to envelope(message = "Неверный запрос.")
            }
        }
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(key: String, authorization: String?, b: JsonObject): Pair<Int, JsonObject> {
        when (key) {
            "POST api/public/clients/register" -> return 201 to register(b)
            "POST api/public/clients/login" -> return 200 to login(b)
            "POST api/public/clients/password/forgot" -> return 200 to forgot(b)
        }
        if (!key.substringAfter(' ').startsWith("api/client/")) throw Answer(404, "Нет такого адреса.")
        val token = authorization?.removePrefix("Bearer ")
        val c = sessions[token] ?: throw Answer(401, "Сессия истекла. Войдите снова.")
        return 200 to when (key) {
            "POST api/client/logout" -> envelope(message = "Вы вышли.").also { sessions.remove(token) }
            "GET api/client/me" -> envelope(c.json())
            "PATCH api/client/me" -> updateMe(c, b)
            "GET api/client/vehicles" -> envelope(vehicles(c))
            "PUT api/client/vehicles" -> syncVehicles(c, b)
            "GET api/client/messages" -> envelope(messages(c))
            "POST api/client/messages" -> sendMessage(c, b)
            "GET api/client/orders" -> envelope(ordersOf(c))
            "POST api/client/device-tokens" -> envelope(message = "Устройство подключено.").also {
                c.devices[b.need("token", "Нет токена устройства.")] = b.str("device_name")
            }
            "DELETE api/client/device-tokens" -> envelope(message = "Устройство отключено.").also {
                c.devices.remove(b.str("token"))
            }
            else -> throw Answer(404, "Нет такого адреса.")
        }
    }

    private fun register(b: JsonObject): JsonObject {
        val email = b.str("email").orEmpty()
        val password = (b["password"] as? JsonPrimitive)?.contentOrNull.orEmpty()
        check(
            "last_name" to (if (b.str("last_name") == null) "Укажите фамилию." else null),
            "first_name" to (if (b.str("first_name") == null) "Укажите имя." else null),
            "phone" to (if (digits(b.str("phone")).length < 10) "Укажите телефон." else null),
            "email" to emailError(email, null),
            "password" to (if (password.length < 6) "Пароль — не короче 6 знаков." else null),
        )
        val fields = listOf("last_name", "first_name", "patronymic", "phone", "email").associateWith { b.str(it) }
        val c = Client(++lastId, fields.toMutableMap(), password)
        // The shop's own records of this client: the cars it serviced and the masters' messages.
        for (order in orders.filter { belongs(it, c) }) {
            val v = order["vehicle"] as? JsonObject
            if (v != null && c.vehicles.none { it["license_plate"] == v["license_plate"] }) {
                c.vehicles += (v + mapOf("id" to JsonPrimitive(++lastId), "added_by_client" to JsonPrimitive(false))).toMutableMap()
            }
            (order["messages"] as? JsonArray)?.forEach {
                c.messages += Message(++lastId, it.jsonObject.str("body").orEmpty(), false, it.jsonObject.str("created_at").orEmpty(), false)
            }
        }
        clients += c
        return signIn(c)
    }

    private fun login(b: JsonObject): JsonObject {
        val login = b.str("login").orEmpty()
        val c = byEmail(login) ?: clients.firstOrNull { it.name.equals(login, ignoreCase = true) }
            ?: throw Answer(422, "Проверьте данные.", mapOf("login" to listOf("Кабинет с такой электропочтой или именем не найден.")))
        if ((b["password"] as? JsonPrimitive)?.contentOrNull != c.password) {
            throw Answer(422, "Проверьте данные.", mapOf("password" to listOf("Неверный пароль.")))
        }
        return signIn(c)
    }

    private fun signIn(c: Client): JsonObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = c
        return envelope(buildJsonObject { put("token", token); put("client", c.json()) })
    }

    /** Sets a new password and "mails" it: there is no mail server here, so it goes to the console. */
    private fun forgot(b: JsonObject): JsonObject {
        val email = b.str("email").orEmpty()
        val c = byEmail(email)
            ?: throw Answer(422, "Проверьте данные.", mapOf("email" to listOf("Такой электропочты нет среди клиентов.")))
        c.password = UUID.randomUUID().toString().take(8)
        println("Shop mail to $email: your new password is ${c.password}")
        return envelope(message = "Новый пароль отправлен на $email.")
    }

    private fun updateMe(c: Client, b: JsonObject): JsonObject {
        check(
            "last_name" to (if (b.containsKey("last_name") && b.str("last_name") == null) "Укажите фамилию." else null),
            "first_name" to (if (b.containsKey("first_name") && b.str("first_name") == null) "Укажите имя." else null),
            "email" to (if (b.containsKey("email")) emailError(b.str("email").orEmpty(), c) else null),
        )
        for (k in listOf("last_name", "first_name", "patronymic", "email")) if (b.containsKey(k)) c.fields[k] = b.str(k)
        return envelope(c.json(), "Данные сохранены.")
    }

    private fun vehicles(c: Client) = JsonArray(c.vehicles.map { JsonObject(it) })

    /** Each card updates the vehicle with its client_car_id, or adds one; none is removed. */
    private fun syncVehicles(c: Client, b: JsonObject): JsonObject {
        val cards = (b["vehicles"] ?: throw Answer(422, "Нет списка машин.")).jsonArray.map { it.jsonObject }
        check(*cards.mapIndexed { i, card ->
            "vehicles.$i.client_car_id" to (if (card.str("client_car_id") == null) "Нет номера машины в приложении." else null)
        }.toTypedArray())
        for (card in cards) {
            val v = c.vehicles.firstOrNull { it["client_car_id"] == card["client_car_id"] }
                ?: mutableMapOf<String, JsonElement>("id" to JsonPrimitive(++lastId), "added_by_client" to JsonPrimitive(true))
                    .also { c.vehicles += it }
            for ((from, to) in listOf("client_car_id" to "client_car_id", "make" to "make", "model" to "model",
                "year" to "year", "license_plate" to "license_plate", "vin" to "vin",
                "mileage" to "client_mileage", "mileage_at" to "client_mileage_at")) {
                v[to] = card[from] ?: JsonNull
            }
        }
        return envelope(vehicles(c))
    }

    /** Reading the chat marks the masters' messages read. */
    private fun messages(c: Client) = JsonArray(c.messages.map { m ->
        m.read = true
        buildJsonObject { put("id", m.id); put("body", m.body); put("from_client", m.fromClient); put("created_at", m.at) }
    })

    private fun sendMessage(c: Client, b: JsonObject): JsonObject {
        val body = b.str("body")
        check("body" to (if (body == null) "Напишите сообщение." else null))
        c.messages += Message(++lastId, body!!, true, LocalDateTime.now().withNano(0).toString(), true)
        return envelope(message = "Сообщение отправлено.")
    }

    private fun ordersOf(c: Client): JsonElement {
        val unread = c.messages.count { !it.fromClient && !it.read }
        return JsonArray(orders.filter { belongs(it, c) }.map { o ->
            JsonObject(o - "client" - "messages" + ("unread_messages" to JsonPrimitive(unread)))
        })
    }

    private fun belongs(order: JsonObject, c: Client): Boolean {
        val owner = order["client"]?.jsonObject ?: return false
        return owner.str("email").equals(c.fields["email"], ignoreCase = true) ||
            digits(owner.str("phone")).let { it.isNotEmpty() && it == digits(c.fields["phone"]) }
    }

    private fun byEmail(email: String) = clients.firstOrNull { it.fields["email"].equals(email.trim(), ignoreCase = true) }

    private fun emailError(email: String, self: Client?): String? = when {
        !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> "Укажите электропочту."
        byEmail(email).let { it != null && it != self } -> "Эта электропочта уже зарегистрирована."
        else -> null
    }

    /** Answers 422 with every failed field's message. */
    private fun check(vararg fields: Pair<String, String?>) {
        val errors = fields.filter { it.second != null }.associate { it.first to listOf(it.second!!) }
        if (errors.isNotEmpty()) throw Answer(422, "Проверьте данные.", errors)
    }

    private fun envelope(data: JsonElement = JsonNull, message: String? = null, errors: Map<String, List<String>>? = null) =
        buildJsonObject {
            put("data", data)
            put("message", message)
            put("errors", errors?.let { e -> JsonObject(e.mapValues { JsonArray(it.value.map(::JsonPrimitive)) }) } ?: JsonNull)
        }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull?.trim()?.ifEmpty { null }

    private fun JsonObject.need(key: String, message: String) = str(key) ?: throw Answer(422, message, mapOf(key to listOf(message)))

    /** The last ten digits: +7 900 123-45-67 and 8 (900) 1234567 are one number. */
    private fun digits(phone: String?) = phone.orEmpty().filter(Char::isDigit).takeLast(10)
}
