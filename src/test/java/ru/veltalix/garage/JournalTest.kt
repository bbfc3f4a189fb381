/*
 * Checks the journal screen and the record editor for one car. openJournal stores the car with the
 * given records, starts the app and opens the journal, and the shared helpers click, field, shows
 * and pickDate drive the screens. The oil record, 30 days old at 40 000 km, is the base for the
 * last-time hint and for the odometer reading that comes from the journal.
 */
package ru.veltalix.garage

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Test
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.formatMonth
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.money
import ru.veltalix.garage.core.records
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Record

class JournalTest : AppTest() {
    private val car = Car(name = "Логан")
    /**
     * Dated 30 days back at 40 000 km, so the last-time hint and the odometer entry built from it
     * have fixed values.
     */
    private val oil = Record(carId = car.id, date = day(-30).iso(), km = 40_000, kind = "oil_engine",
        title = "Масло ДВС и фильтр", parts = "Лукойл", service = "Сам")

    private fun openJournal(vararg seed: Record) {
        runBlocking { app.repo.saveCar(car); seed.forEach { app.repo.saveRecord(it) } }
        start()
        click("Журнал")
        waitForText("Поиск по журналу")
    }

    private fun openOdometer() {
        compose.onNodeWithContentDescription("Меню").performClick()
        click("Одометр")
    }

    @Test fun journalGroupsByMonthWithSumsAndSearches() {
        // Both dates fall on the first of a month, two months apart, so the records form two month
        // groups.
        val march = today().withDayOfMonth(1).minusMonths(3)
        val may = march.plusMonths(2)
        openJournal(
            oil.copy(date = march.iso(), cost = 350_000, parts = "Лукойл 5W-40"),
            Record(carId = car.id, date = march.plusDays(9).iso(), km = 40_500, title = "Шины", cost = 120_000),
            Record(carId = car.id, date = may.iso(), km = 42_000, title = "Мойка", service = "Блеск"),
        )
        waitForText("Мойка")
        // The first month holds 350 000 and 120 000, 470 000 in all; the later record has no cost,
        // so the total over the three records is also 470 000.
        shows(formatMonth(march), money(470_000), formatMonth(may), "${records(3)} · всего ${money(470_000)}")
        // The lower-case query matches the first record's parts text, which leaves one record and
        // its 350 000.
        field("Поиск").performTextInput("лукойл")
        waitForText("${records(1)} · всего ${money(350_000)}")
        compose.onNodeWithText("Шины").assertDoesNotExist()
        // The search also looks in the service field.
        field("Поиск").performTextReplacement("блеск")
        waitForText(records(1))
        shows("Мойка")
        field("Поиск").performTextReplacement("ёжик")
        waitForText("Ничего не нашлось")
    }

    @Test fun recordIsAddedWithKindAndLastTimeHint() {
        openJournal(oil)
        // The add button's label is read from the unmerged tree.
        compose.onNodeWithText("Запись", useUnmergedTree = true).performClick()
        waitForText("Новая запись")
        click("Сохранить")
        waitForText("Укажите, что было сделано")
        click("Вид работы")
        click("Масло ДВС и фильтр")
        // Choosing a kind fills the title with that kind's name, and the hint shows the date and
        // km of the last record of that kind.
        field("Масло ДВС и фильтр").assertIsDisplayed()
        waitForText("В прошлый раз: ${formatDate(day(-30))}, ${km(40_000)}", substring = true)
        pickDate("Дата", day(-2))
        field("Пробег").performTextReplacement("41500")
        field("Что залито").performTextInput("Мобил 1")
        field("Сервис").performTextInput("Мастер")
        // "4200,50" with a decimal comma is kept as 420 050; the oil record has no cost, so the
        // total for two records is the same.
        field("Стоимость").performTextInput("4200,50")
        field("Телефон").performTextInput("+7 900 000-00-00")
        field("Заметка").performTextInput("Без замечаний")
        click("Сохранить")
        waitForText("Мобил 1")
        shows("${formatDate(day(-2))} · ${km(41_500)} · Мастер", "${records(2)} · всего ${money(420_050)}")
        click("Мобил 1")
        waitForText("+7 900 000-00-00")
        field("Без замечаний").assertIsDisplayed()
    }

    @Test fun recordEditAndDeleteCarryItsReading() {
        openJournal(oil)
        click("Масло ДВС и фильтр")
        waitForText("Запись")
        // Changing the record's km moves its odometer reading: the journal entry shows 40 700, and
        // 40 000 is gone.
        field("Пробег").performTextReplacement("40700")
        field("Что сделано").performTextReplacement("Масло и фильтр")
        click("Сохранить")
        waitForText("Масло и фильтр")
        openOdometer()
        waitForText(km(40_700))
        shows("Из журнала")
        compose.onNodeWithText(km(40_000)).assertDoesNotExist()
        compose.onNodeWithContentDescription("Назад").performClick()
        click("Масло и фильтр")
        waitForText("Запись")
        compose.onNodeWithContentDescription("Удалить").performClick()
        // Of all the nodes with this text, the last one is tapped to confirm.
        compose.onAllNodesWithText("Удалить").onLast().performClick()
        // Deleting the record also removes the reading it brought to the odometer.
        waitForText("Журнал пуст")
        openOdometer()
        waitForText("Показаний нет", substring = true)
    }
}
