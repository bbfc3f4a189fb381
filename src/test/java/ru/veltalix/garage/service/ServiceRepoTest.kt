/*
 * Robolectric tests of ServiceRepo against a ShopServer started on a loopback port per test
 * instance and stopped after each test. setUp sets garage.service.url before building ServiceRepo,
 * then clears the data stores. Results are unpacked with ok and fail, whose casts throw
 * ClassCastException when the result is of the other kind, failing the test.
 */
package ru.veltalix.garage.service

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.veltalix.garage.App
import ru.veltalix.garage.clearDataStores
import ru.veltalix.garage.data.Car
import stubs.push.PushProvider
import stubs.shop.ShopServer

/** The cabinet's jobs through ServiceRepo against the shop server replacement from stubs/. */
@RunWith(RobolectricTestRunner::class)
class ServiceRepoTest {
    private val shop = ShopServer()
    private val app = ApplicationProvider.getApplicationContext<App>()
    private lateinit var repo: ServiceRepo

    @Before fun setUp() = runBlocking {
        System.setProperty("garage.service.url", shop.url)
        repo = ServiceRepo(app)
        clearDataStores(app)
    }

    @After fun tearDown() = shop.stop()

    /**
     * The patronymic is blank; the server trims it to null, so the client's name is just "Иванов
     * Иван".
     */
    private suspend fun register(email: String = "ivanov@example.ru") =
        repo.register("Иванов", "Иван", " ", "+7 900 123-45-67", email, "secret1")

    private fun <T> ok(r: ServiceResult<T>) = (r as ServiceResult.Ok).value
    private fun fail(r: ServiceResult<*>) = (r as ServiceResult.Fail).message

    @Test fun registerThenLogin() = runBlocking {
        assertEquals("Иванов Иван", ok(register()).name)
        repo.logout()
        // The server trims the login and matches e-mail case-insensitively, so the padded address
        // still finds the client.
        assertEquals("Иванов Иван", ok(repo.login(" ivanov@example.ru ", "secret1")).name)
        assertEquals("Иванов Иван", repo.session.clientName.first())
    }

    @Test fun badInputShowsServerMessages() = runBlocking {
        register()
        repo.logout()
        // The test expects the field message from the server's errors map, not its general
        // "Проверьте данные.".
        assertEquals("Неверный пароль.", fail(repo.login("ivanov@example.ru", "secret2")))
        assertEquals("Эта электропочта уже зарегистрирована.", fail(register()))
        assertNull(repo.session.currentToken())
    }

    @Test fun forgotPassword() = runBlocking {
        register()
        assertEquals("Новый пароль отправлен на ivanov@example.ru.", ok(repo.forgotPassword("ivanov@example.ru")))
        assertEquals("Такой электропочты нет среди клиентов.", fail(repo.forgotPassword("nobody@example.ru")))
    }

    @Test fun profileReadAndUpdate() = runBlocking {
        register()
        assertEquals("+7 900 123-45-67", ok(repo.me()).phone)
        assertEquals("Петров Пётр", ok(repo.updateProfile("Петров", "Пётр", "", "petrov@example.ru")).name)
        assertEquals("Петров Пётр", repo.session.clientName.first())
        assertEquals("petrov@example.ru", ok(repo.me()).email)
    }

    @Test fun vehiclesSyncedFromLocalCars() = runBlocking {
        val car = Car(name = "Рабочая", make = "Kia ", model = "Rio", plate = " М456ОР 199")
        app.repo.saveCar(car)
        app.repo.addOdometer(car.id, 42_000, LocalDate.of(2025, 3, 1))
        register("petrova@example.ru")
        val vm = ServiceViewModel(app)   // a signed-in start syncs the garage
        // Polls at most 100 times, draining the main looper and waiting 50 ms, until the first
        // sync fills serverVehicles.
        repeat(100) { if (vm.state.value.serverVehicles.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        // The app's card is told apart from shop-known cars by addedByClient. The test expects
        // trimmed make and plate, make and model joined as the title, and the odometer reading
        // with its date.
        val v = vm.state.value.serverVehicles.single { it.addedByClient }
        assertEquals(listOf(car.id, "Kia Rio", "М456ОР 199", 42_000, "2025-03-01"),
            listOf(v.clientCarId, v.title, v.licensePlate, v.clientMileage, v.clientMileageAt))
    }

    @Test fun chatSentAndListed() = runBlocking {
        register()
        // Sent padded with spaces and listed trimmed. Before it comes the master's message that
        // registration copied from the shop's orders for this client.
        ok(repo.send("  Когда будет готово? "))
        assertEquals(listOf(false to "Нашли износ стоек стабилизатора, меняем обе.", true to "Когда будет готово?"),
            ok(repo.messages()).map { it.fromClient to it.body })
    }

    @Test fun repairsListed() = runBlocking {
        register()
        val repairs = ok(repo.repairs())
        // The orders come from the server's data file for this client. One master message is still
        // unread because the chat was never fetched.
        assertEquals(listOf(1041L, 987L), repairs.map { it.id })
        assertEquals(listOf("В работе", "Lada", 2, 1), repairs[0].run { listOf(statusLabel, vehicle?.make, works.size, unreadMessages) })
    }

    @Test fun unauthorizedClearsSession() = runBlocking {
        repo.session.save("dropped", "Иванов Иван")
        val r = repo.repairs() as ServiceResult.Fail
        assertTrue(r.authExpired)
        assertNull(repo.session.currentToken())
        // With the token dropped, messages() must fail at once without a request, so the count
        // taken here must not change.
        val asked = shop.requests
        assertEquals(ServiceResult.Fail("Войдите в кабинет.", authExpired = true), repo.messages())
        assertEquals(asked, shop.requests)
    }

    @Test fun loginRegistersDeviceTokenAndLogoutUnregisters() = runBlocking {
        register()
        repo.logout()
        assertEquals(emptySet<String>(), shop.devices("ivanov@example.ru"))
        repo.login("ivanov@example.ru", "secret1")
        assertEquals(setOf(Push.token()), shop.devices("ivanov@example.ru"))
    }

    @Test fun pushMessageNotifiesAndSignalsChange() = runBlocking {
        // Started undispatched, so it is already waiting on ServiceEvents.changed before deliver
        // runs.
        val changed = async(start = CoroutineStart.UNDISPATCHED) { ServiceEvents.changed.first() }
        // deliver hands the data to PushProvider's listener. A service-channel notification with
        // this body must follow within 5 seconds.
        PushProvider.deliver(mapOf("id" to "7", "body" to "Машина готова, можно забирать."))
        withTimeout(5_000) { changed.await() }
        val n = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("service" to "Машина готова, можно забирать.", n.channelId to shadowOf(n).contentText)
    }
}
