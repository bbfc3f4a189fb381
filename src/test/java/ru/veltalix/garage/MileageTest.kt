/*
 * Holds UI helpers shared by the app's tests and checks the odometer, the dashboard and the
 * cost-per-km figure. The top-level extensions on AppTest wait for a text before tapping it, find
 * text fields by label or by the value they hold, and set dates through the date picker's text
 * mode. day gives a date relative to today. MileageTest stores one car plus readings, records,
 * plans and documents through the repository before start and reads the derived figures off the
 * screen; the last test builds a GarageState directly.
 */
package ru.veltalix.garage

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.money
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.Odometer
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.Record
import ru.veltalix.garage.ui.GarageState

/**
 * Negative shifts give past dates and positive ones future dates.
 */
fun day(shift: Long): LocalDate = today().plusDays(shift)

/**
 * Waits for the text first, so the tap never runs before the screen shows it.
 */
fun AppTest.click(text: String) = waitForText(text).also { compose.onNodeWithText(text).performClick() }

fun AppTest.shows(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).assertIsDisplayed() }

/** A text field by its label; an editor's field by the value it holds. */
fun AppTest.field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

/** Picks [date] in a date field's calendar through its text input mode. */
fun AppTest.pickDate(label: String, date: LocalDate) {
    click(label)
    compose.onNodeWithContentDescription("Перейти в режим ввода текста").performClick()
    // The date is typed as eight digits, day then month then year, into the only text field inside
    // the dialog.
    compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        .performTextReplacement(date.format(DateTimeFormatter.ofPattern("ddMMyyyy")))
    click("Готово")
}

class MileageTest : AppTest() {
    private val car = Car(name = "Логан")
    /**
     * The car is saved before block runs, so block can use its id.
     */
    private fun seed(block: suspend () -> Unit) = runBlocking { app.repo.saveCar(car); block() }

    @Test fun odometerAddsReadingsDeletesManualAndRefusesJournalOne() {
        seed { app.repo.saveRecord(Record(carId = car.id, date = day(-90).iso(), km = 40_000, title = "Масло")) }
        start()
        compose.onNodeWithContentDescription("Меню").performClick()
        click("Одометр")
        // Tapping "Записать" with no km entered is refused with "Введите пробег".
        click("Записать")
        waitForText("Введите пробег")
        pickDate("Дата", day(-60))
        field("Пробег").performTextInput("41000")
        field("Заметка").performTextInput("Заправка")
        click("Записать")
        waitForText("${formatDate(day(-60))} · Заправка")
        pickDate("Дата", day(-10))
        field("Пробег").performTextInput("43000")
        click("Записать")
        waitForText(km(43_000))
        compose.onNodeWithText("По вашим показаниям", substring = true).assertIsDisplayed()
        // Newest first: 43 000, 41 000, then the journal's 40 000.
        compose.onAllNodesWithContentDescription("Удалить")[1].performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText(km(41_000)).fetchSemanticsNodes().isEmpty() }
        // The last delete button belongs to the journal's reading, which is refused with a message
        // instead of being deleted.
        compose.onAllNodesWithContentDescription("Удалить").onLast().performClick()
        // Messages show one at a time: the earlier ones pass first.
        compose.waitUntil(20_000) {
            compose.mainClock.advanceTimeBy(500)
            compose.onAllNodesWithText("Это показание пришло с записью журнала — правьте её").fetchSemanticsNodes().isNotEmpty()
        }
        shows(km(40_000))
        compose.onNodeWithContentDescription("Назад").performClick()
        // 3 000 km over 80 days: 37.5 km a day, 10 days on from the newest reading.
        waitForText(km(43_380))
        // 37.5 km a day over 365 days is 13 687.5, shown as 13 688.
        shows("Примерно · замер ${km(43_000)} ${formatDate(day(-10))} · ${km(13_688)} в год")
    }

    @Test fun dashboardShowsDueSpendingRecordsAndOpensEditors() {
        seed {
            app.repo.addOdometer(car.id, 30_000, day(-200))
            app.repo.addOdometer(car.id, 36_000, day(-10))
            // Costs are in hundredths. The first four records fall within the year and sum to 350
            // 000, the null one adding nothing.
            listOf(100_000L, 200_000L, null, 50_000L, 900_000L).forEachIndexed { i, cost ->
                // The fifth, 400 days old, is out of the 12 months.
                val shift = if (i == 4) -400L else -20L * (i + 1)
                app.repo.saveRecord(Record(carId = car.id, date = day(shift).iso(), km = 35_000 + i, title = "Работа ${i + 1}", cost = cost))
            }
            // Plans due yesterday, in 40 days and in 300 days: the first is overdue by one day,
            // the second is shown, and the third stays off the dashboard.
            app.repo.savePlan(Plan(carId = car.id, title = "Ремень", dueDate = day(-1).iso()))
            app.repo.savePlan(Plan(carId = car.id, title = "Шины", dueDate = day(40).iso()))
            app.repo.savePlan(Plan(carId = car.id, title = "Антифриз", dueDate = day(300).iso()))
            // ОСАГО expiring in 5 days appears among the urgent items.
            app.repo.saveDocument(Document(carId = car.id, kind = "osago", title = "ОСАГО", expiresAt = day(5).iso()))
        }
        start()
        waitForText("Ремень")
        shows("Пора сделать", "Просрочено на 1 день", "ОСАГО", "Шины")
        compose.onNodeWithText("Антифриз").assertDoesNotExist()
        val list = compose.onNode(hasScrollToIndexAction())
        // The readings of 30 000 and 36 000, at 200 and 10 days back and both within the year,
        // give the 6 000 km.
        list.performScrollToNode(hasText(money(350_000)))
        // 3 500 ₽ over the year's 6 000 km.
        shows("0,58 ₽/км")
        // The list is scrolled down to "всего 5", and "Работа 4" must not be listed on the
        // dashboard.
        list.performScrollToNode(hasText("всего 5"))
        compose.onNodeWithText("Работа 4").assertDoesNotExist()
        // Each dashboard item opens its own editor, whose field holds the item's title.
        for ((item, editor) in listOf("Работа 1" to "Запись", "Ремень" to "План", "Шины" to "План", "ОСАГО" to "Документ")) {
            list.performScrollToNode(hasText(item))
            click(item)
            waitForText(editor)
            field(item).assertIsDisplayed()
            compose.onNodeWithContentDescription("Назад").performClick()
            waitForText("Гараж")
        }
    }

    @Test fun dashboardShowsNearestPlanElseLeadsToPlans() {
        val later = Plan(carId = car.id, title = "Антифриз", dueDate = day(300).iso())
        seed { app.repo.savePlan(later); app.repo.savePlan(Plan(carId = car.id, title = "ГРМ", dueDate = day(400).iso())) }
        start()
        waitForText("Антифриз")
        // Only the nearer plan shows, with a count of both plans, and the absence of records gives
        // the empty-year line.
        shows("Ближайшее", "всего 2", "Записей за год нет")
        compose.onNodeWithText("ГРМ").assertDoesNotExist()
        click("Антифриз")
        waitForText("План")
        field("Антифриз").assertIsDisplayed()
        compose.onNodeWithContentDescription("Назад").performClick()
        // Deleting the open plans through the repository updates the dashboard without a restart.
        runBlocking { app.db.dao().openPlansNow(car.id).forEach { app.repo.deletePlan(it.id) } }
        waitForText("Плановых работ пока нет")
        click("К работам")
        waitForText("Планов нет")
    }

    @Test fun costPerKmNeedsSpendingAndDistanceWithinTheYear() {
        fun reading(shift: Long, km: Int) = Odometer(carId = car.id, date = day(shift).iso(), km = km)
        val spent = Record(carId = car.id, date = day(-5).iso(), km = 1, title = "ТО", cost = 600_000)
        // 600 000 hundredths, or 6 000, over the 6 000 km between the two readings in the year
        // gives 1.0 per km.
        val state = GarageState(odometer = listOf(reading(-300, 10_000), reading(-2, 16_000)), records = listOf(spent))
        assertEquals(1.0, state.costPerKm!!, 0.001)
        // A reading from before the year doesn't widen the range.
        assertNull(state.copy(odometer = listOf(reading(-500, 1_000), reading(-300, 10_000), reading(-2, 10_400))).costPerKm)
        // A cost 400 days old leaves no spending within the year, so there is no figure.
        assertNull(state.copy(records = listOf(spent.copy(date = day(-400).iso()))).costPerKm)
        // A single reading gives no distance, so there is no figure.
        assertNull(state.copy(odometer = state.odometer.take(1)).costPerKm)
    }
}
