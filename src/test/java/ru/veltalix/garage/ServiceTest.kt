/*
 * Exercises the service cabinet through the activity, against a local replacement of the shop's
 * server seeded from a file of orders. Every ServiceRepo the tests build for themselves is made
 * right after the server address goes into a system property. Test-side calls such as registering,
 * logging out or reading messages therefore reach the same replacement the app talks to. Most
 * tests register the shop's client through the repository, start the app and open «Сервис». They
 * then check what the screens show and what the replacement recorded, such as the devices
 * registered for push.
 */
package ru.veltalix.garage

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.service.Push
import ru.veltalix.garage.service.ServiceRepo
import ru.veltalix.garage.service.ServiceResult
import ru.veltalix.garage.service.ServiceSession
import stubs.push.PushProvider

/** The service cabinet through MainActivity, against the shop's replacement with its own orders. */
class ServiceTest : AppTest(File("src/test/resources/service-orders.json")) {
    private val email = "smirnova@example.ru"
    /**
     * Used both bare and with the unread suffix: the suffix's disappearance shows a reload
     * happened.
     */
    private val chat = "Переписка с сервисом"

    private fun click(text: String) = waitForText(text).also { compose.onNodeWithText(text).performClick() }
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun see(text: String) = waitForText(text).also { compose.onNodeWithText(text).assertIsDisplayed() }
    private fun menu(item: String) = compose.onNodeWithContentDescription("Меню").performClick().also { click(item) }

    /**
     * The property is set on every call, just before a ServiceRepo is made, so each one built here
     * talks to shop.url.
     */
    private fun repo() = System.setProperty("garage.service.url", shop.url).let { ServiceRepo(app) }

    /** The shop's client Смирнова, signed in or not, with the cabinet open. */
    private fun client(signedIn: Boolean = true) {
        runBlocking {
            // Registration goes straight to the replacement with an empty patronymic. With
            // signedIn false the session is dropped again, so the app opens on the sign-in form.
            repo().register("Смирнова", "Анна", "", "+7 915 000-11-22", email, "secret1")
            if (!signedIn) repo().logout()
        }
        start()
        click("Сервис")
    }

    /** The masters' messages read elsewhere: the shop's unread count drops to none. */
    private fun readElsewhere() = runBlocking { repo().messages() }

    @Test fun registerShowsOwnOrders() {
        start()
        click("Сервис")
        // The app starts on the sign-in form, so the registration link is followed first.
        click("Я ещё не регистрировался")
        type("Фамилия", "Смирнова")
        type("Отчество", "Сергеевна")
        type("Телефон", "+7 915 000-11-22")
        type("Электропочта", email)
        type("Придумайте пароль", "123456")
        // Показать reveals the password's text and Скрыть masks it again.
        click("Показать")
        see("123456")
        click("Скрыть")
        click("Зарегистрироваться")
        // The name is left empty, and the form reports it first.
        see("Укажите имя.")
        type("Имя", "Анна")
        compose.onNodeWithText("Придумайте пароль").performTextClearance()
        // Three characters are under the six-character minimum.
        type("Придумайте пароль", "123")
        click("Зарегистрироваться")
        see("Пароль — не короче 6 знаков.")
        // performTextInput appends to the remaining 123, making 123456, which passes.
        type("Придумайте пароль", "456")
        click("Зарегистрироваться")
        // The cabinet lists an order from the seeded file for the new client.
        see("Вибрация на скорости")
        see("Смирнова Анна Сергеевна")
        // The repository's own view of the account confirms all three name parts reached the
        // server.
        val me = (runBlocking { repo().me() } as ServiceResult.Ok).value
        assertEquals(listOf("Смирнова", "Анна", "Сергеевна"), listOf(me.lastName, me.firstName, me.patronymic))
    }

    @Test fun loginShowsServerMessageAndRegistersDevice() {
        client(signedIn = false)
        // No device is registered while signed out.
        assertEquals(emptySet<String>(), shop.devices(email))
        type("Электропочта или имя", email)
        type("Пароль", "secret2")
        click("Войти")
        see("Неверный пароль.")
        compose.onNodeWithText("Пароль").performTextClearance()
        type("Пароль", "secret1")
        click("Войти")
        see("Смирнова Анна")
        // Signing in registers exactly this device's push token for the client.
        assertEquals(setOf(runBlocking { Push.token() }), shop.devices(email))
    }

    @Test fun forgottenPassword() {
        client(signedIn = false)
        click("Восстановить пароль")
        type("Ваша электропочта", "smirnov@example.ru")
        click("Отправить пароль на почту")
        // An address unknown to the shop gets an error instead of a new password.
        see("Такой электропочты нет среди клиентов.")
        compose.onNodeWithText("Ваша электропочта").performTextClearance()
        type("Ваша электропочта", email)
        click("Отправить пароль на почту")
        see("Новый пароль отправлен на $email.")
    }

    @Test fun logoutAfterConfirmationUnregistersDevice() {
        client()
        see("Смирнова Анна")
        menu("Выйти")
        // Cancelling the confirmation keeps the session.
        click("Отмена")
        see("Смирнова Анна")
        menu("Выйти")
        compose.onNodeWithText("Выйти из аккаунта?").assertIsDisplayed()
        click("Выйти")
        see("Вход в автосервис")
        // Signing out also removes the device from the shop.
        assertEquals(emptySet<String>(), shop.devices(email))
    }

    @Test fun ordersWithStatusLinesAndTotals() {
        client()
        // The seeded data holds two unread messages.
        see("$chat · 2 новых")
        listOf("Диагностика", "Балансировка колёс × 4", "2000 ₽", "Грузики × 1,5", "3050 ₽", "Выдан", "Колодки передние", "4900 ₽")
            .forEach { compose.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
        // Another client's order in the seeded file is never shown.
        compose.onNodeWithText("Чужой заказ").assertDoesNotExist()
    }

    @Test fun pullToRefresh() {
        client()
        see("$chat · 2 новых")
        readElsewhere()
        // Once the messages are read elsewhere, a downward swipe on the list reloads it and the
        // unread suffix goes.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        see(chat)
    }

    @Test fun refreshWhileShown() {
        client()
        see("$chat · 2 новых")
        readElsewhere()
        // Moving the test clock 20 s forward, with no user action, lets the cabinet's timed reload
        // run.
        compose.mainClock.advanceTimeBy(20_000)
        see(chat)
    }

    @Test fun lostConnectionKeepsOrdersShown() {
        client()
        see("Вибрация на скорости")
        // With the replacement stopped, the next reload cannot reach it.
        shop.stop()
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        see("Нет связи с сервисом. Проверьте интернет.")
        // Orders already shown stay on screen beside the error.
        compose.onNodeWithText("Вибрация на скорости").assertIsDisplayed()
    }

    @Test fun expiredSessionAsksToSignInAgain() {
        // The session is saved with a token the replacement never issued.
        runBlocking { ServiceSession(app).save("stale", "Смирнова Анна") }
        start()
        click("Сервис")
        see("Сессия истекла. Войдите снова.")
        compose.onNodeWithText("Вход в автосервис").assertIsDisplayed()
    }

    @Test fun chatListsSendsAndIgnoresBlank() {
        client()
        click("$chat · 2 новых")
        see("Диск погнут, нужна правка.")
        see("Машина готова.")
        val input = compose.onNode(hasSetTextAction())
        // Whitespace alone leaves the send button disabled.
        input.performTextInput("   ")
        compose.onNodeWithContentDescription("Отправить").assertIsNotEnabled()
        input.performTextClearance()
        input.performTextInput("Когда можно забрать?")
        compose.onNodeWithContentDescription("Отправить").performClick()
        see("Когда можно забрать?")
        // The sent message is marked as the client's own.
        compose.onNodeWithText("Вы").assertIsDisplayed()
        compose.onNodeWithContentDescription("Назад").performClick()
        see(chat)
    }

    @Test fun profileEditedAndSaved() {
        client()
        menu("Профиль")
        see("Смирнова")
        see("Skoda Octavia")
        // The car card states where its data came from.
        compose.onNodeWithText("Из записей сервиса").assertIsDisplayed()
        compose.onNodeWithText("Электропочта *").performTextClearance()
        // An address cut short after «@» is rejected.
        type("Электропочта *", "anna@")
        click("Сохранить")
        see("Укажите электропочту.")
        // Appending completes the address in the field.
        type("Электропочта *", "example.ru")
        compose.onNodeWithText("Фамилия *").performTextClearance()
        type("Фамилия *", "Петрова")
        click("Сохранить")
        see("Данные сохранены.")
        compose.onNodeWithContentDescription("Назад").performClick()
        // Back in the cabinet, the header shows the new surname.
        see("Петрова Анна")
    }

    @Test fun garageCarsSentAsVehicleCards() {
        client()
        menu("Профиль")
        see("Skoda Octavia")
        // The profile's own load ends with its e-mail in the form: no reply of it comes after the sync.
        see(email)
        // The car is added to the garage while the profile is open, so the shop has no card for it
        // yet.
        runBlocking { app.repo.saveCar(Car(name = "Дачная", make = "Lada", model = "Niva", plate = "Е001КХ 77")) }
        // The button reads «Отправляем…» while the cabinet's own sync at its start still runs.
        waitForText("Отправить машины из гаража")
        compose.onNodeWithText("Отправить машины из гаража").performScrollTo().performClick()
        // The new card appears with the car's make, model and plate and is marked as added from
        // the app.
        see("Lada Niva")
        compose.onNodeWithText("Добавлена из приложения").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Е001КХ 77").assertIsDisplayed()
    }

    @Test fun pushRefreshesCabinetAndNotifies() {
        client()
        see("$chat · 2 новых")
        readElsewhere()
        // Delivers a push carrying a message id and body, as the provider would.
        PushProvider.deliver(mapOf("id" to "9", "body" to "Машина готова к выдаче."))
        // The push makes the cabinet reload, which clears the unread suffix.
        see(chat)
        // single() requires exactly one notification, and its text is the push body.
        val n = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Машина готова к выдаче.", shadowOf(n).contentText)
    }
}
