/*
 * Drives the plans section of the real activity under Compose UI tests. Each test seeds the
 * repository with one car, its two odometer readings and any records or plans, then starts the app
 * and opens the plans list through the menu. The helpers wait for a text before touching it, so
 * every step keeps pace with the screen's asynchronous loading. The tests cover the list's
 * grouping and forecasts, the editor's validation, prefill from a work kind and the date picker,
 * editing and deletion, and completing plans into journal records with the next term scheduled.
 */
package ru.veltalix.garage

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.iso
import ru.veltalix.garage.core.km
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Plan
import ru.veltalix.garage.data.Record

/** Plans through MainActivity: the list, the editor with its date picker, completion. */
class PlansTest : AppTest() {
    private val car = Car(name = "Логан")
    private val today = today()

    /** Waits for [text] first: an opened editor shows its form once the plan is loaded. */
    private fun click(text: String, substring: Boolean = false) =
        waitForText(text, substring).also { compose.onNodeWithText(text, substring).performClick() }
    /**
     * Asserts display only after waitForText returns, so a screen that is still loading is not
     * taken for a missing text.
     */
    private fun see(text: String, substring: Boolean = false) =
        waitForText(text, substring).also { compose.onNodeWithText(text, substring).assertIsDisplayed() }
    /**
     * Takes the [index]-th node with [label], for forms where two fields share one label. The
     * whole text is replaced, so a prefilled value does not stay in front of the typed one.
     */
    private fun type(label: String, text: String, index: Int = 0) =
        compose.onAllNodesWithText(label)[index].performTextReplacement(text)
    /**
     * Targets the screen's single scrollable node. onNode fails when several nodes match, which is
     * why the editor's kind list is reached through onAllNodes instead.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    /** The car at 53 000 km, driven 50 km a day, with [plans]; the app opened on Меню → Планы. */
    private fun plans(vararg plans: Plan, records: List<Record> = emptyList()) {
        runBlocking {
            app.repo.saveCar(car)
            // The two readings are 60 days apart and 3 000 km apart, which gives the 50 km a day
            // that every forecast below relies on.
            app.repo.addOdometer(car.id, 50_000, today.minusDays(60))
            app.repo.addOdometer(car.id, 53_000, today)
            records.forEach { app.repo.saveRecord(it) }
            plans.forEach { app.repo.savePlan(it) }
        }
        // Data is written before start(), so the first screen already reads it.
        start()
        waitForText("Машина")
        compose.onNodeWithContentDescription("Меню").performClick()
        click("Планы")
        // Waits for the first plan not yet done, since done plans are hidden on the list. With no
        // such plan it waits for the empty-list text.
        waitForText(plans.firstOrNull { it.doneAt == null }?.title ?: "Планов нет")
    }

    /** The list's FAB keeps its label out of the merged tree: the label is tapped. */
    private fun newPlan() = compose.onNodeWithText("Новый план", useUnmergedTree = true).performClick()

    /** Opens the date picker of [label], turns to the next (or [month]) month and picks its 15th. */
    private fun pickMonth15(label: String, month: String = "следующему") {
        click(label)
        compose.onNodeWithContentDescription("Перейти к $month месяцу").performClick()
        // Matches the day cell whose text contains «, 15 » in the month now shown.
        click(", 15 ", substring = true)
        click("Готово")
    }

    @Test fun plansGroupedByStateWithForecastAndDoneOnDemand() {
        // Масло is 1 000 km past its 52 000, Шины fall 40 days ahead, ГРМ is 7 000 km off, and
        // Антифриз is done, so each lands in a different group or in none.
        plans(
            Plan(carId = car.id, title = "ГРМ", dueKm = 60_000),
            Plan(carId = car.id, title = "Шины", dueDate = today.plusDays(40).iso()),
            Plan(carId = car.id, title = "Масло", dueKm = 52_000, repeatKm = 10_000),
            Plan(carId = car.id, title = "Антифриз", dueKm = 40_000, doneAt = "2025-01-01"),
        )
        // The first match's top edge is read for each header and each plan. Comparing the list
        // with its sorted copy checks at once that the order is overdue, then soon, then later,
        // each header above its plan.
        val tops = listOf("Просрочено", "Масло", "Скоро", "Шины", "Позже", "ГРМ")
            .map { compose.onAllNodesWithText(it)[0].fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
        see("Перебег ${km(1_000)}")
        see("Осталось ${km(7_000)}")
        // 7 000 km at 50 km a day is 140 days, so the forecast is today plus 140.
        see("Примерно к ${formatDate(today.plusDays(140))}")
        // Масло has covered 11 000 km, from 42 000 to 53 000, of its 10 000 km interval. A bar
        // standing at 1 of its 0..1 range must be shown.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f))).assertIsDisplayed()
        // Done plans are absent from the tree until shown, not just scrolled away.
        compose.onNodeWithText("Антифриз").assertDoesNotExist()
        scrollTo("Выполнено: 1")
        click("Показать")
        scrollTo("Антифриз")
        see("Выполнено ${formatDate("2025-01-01")}")
        click("Скрыть")
        compose.onNodeWithText("Антифриз").assertDoesNotExist()
    }

    @Test fun newPlanFromKindPrefilledFromJournalWithPickedDate() {
        val last = today.minusMonths(10)
        // The last engine-oil record, 10 months ago at 44 000 km, is what the kind's prefill
        // counts from.
        plans(records = listOf(Record(carId = car.id, date = last.iso(), km = 44_000, kind = "oil_engine", title = "Масло")))
        newPlan()
        // Saving an empty form keeps the editor open with the missing-title message.
        click("Сохранить")
        see("Укажите, что запланировано")
        see("Новый план")
        click("Вид работы")
        click("Масло ДВС и фильтр")
        // 44 000 plus 10 000 gives 54 000, and the date term is the record's date plus 12 months.
        see("54000")
        see(formatDate(last.plusMonths(12)))
        // The picker opens on the prefilled month, last + 12, so turning one month forward lands
        // on the 15th of last + 13.
        pickMonth15("К дате")
        val due = last.plusMonths(13).withDayOfMonth(15)
        see(formatDate(due))
        type("Что запланировано", "Масло Shell")
        // The second field labelled «Каждые» takes the km interval, and 8000 is read back after
        // reopening.
        type("Каждые", "8000", index = 1)
        click("Сохранить")
        see("Масло Shell")
        // 54 000 minus the current 53 000 leaves 1 000 km.
        see("Осталось ${km(1_000)}", substring = true)
        see("срок ${formatDate(due)}", substring = true)
        click("Изменить")
        see("8000")
        // The kind's 365 stays beside the typed km interval.
        see("365")
    }

    @Test fun planEditedWithoutPrefillThenDeletedAfterConfirmation() {
        val date = today.plusDays(40)
        // A plan with a kind and a date 40 days out, so a kind change can be checked against the
        // kept date.
        plans(Plan(carId = car.id, kind = "tires_swap", title = "Сезонная смена шин", dueDate = date.iso()))
        click("Изменить")
        see("План")
        click("Вид работы")
        // The kind list scrolls in its own container, the last scrollable node on screen, so the
        // form behind it is left in place.
        compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText("Новые шины"))
        click("Новые шины")
        type("На пробеге", "56000")
        click("Сохранить")
        // 56 000 minus 53 000 leaves 3 000 km, and the untouched date still reads 40 days ahead.
        see("Осталось ${km(3_000)} · срок ${formatDate(date)} — ещё 40 дней")
        // Picking another kind replaced the old title.
        compose.onNodeWithText("Сезонная смена шин").assertDoesNotExist()
        click("Изменить")
        see("План")
        compose.onNodeWithContentDescription("Удалить").performClick()
        see("Удалить план?")
        // Cancelling keeps the plan, and the delete action is pressed again from the same editor.
        click("Отмена")
        compose.onNodeWithContentDescription("Удалить").performClick()
        click("Удалить")
        see("Планов нет")
    }

    @Test fun planWithoutTermRefusedThenPrefilledFromMileageWithLeadClamped() {
        plans()
        newPlan()
        type("Что запланировано", "Фильтр")
        click("Сохранить")
        // A title alone is refused: the plan needs a date, a mileage or both.
        see("Задайте срок: дату, пробег или оба")
        click("Вид работы")
        click("Воздушный фильтр")
        // The kind's 73 000 is 20 000 km above the current 53 000, as the hint states.
        see("73000")
        see("От текущего пробега это ${km(20_000)}", substring = true)
        type("За", "400")
        click("Сохранить")
        see("Воздушный фильтр")
        click("Изменить")
        // The 400 typed into «За» reads 365 on reopening, the clamped lead.
        see("365")
    }

    @Test fun completingPlansFromRowsStoresRecordsAndSchedulesNext() {
        // Both plans are overdue: Масло by 1 000 km and Техосмотр by a day.
        plans(
            Plan(carId = car.id, kind = "oil_engine", title = "Масло", dueKm = 52_000, repeatKm = 10_000, repeatDays = 365),
            Plan(carId = car.id, kind = "inspection", title = "Техосмотр", dueDate = today.minusDays(1).iso()),
        )
        // On screen, Масло's «Выполнено» is the second match and Техосмотр's the first.
        compose.onAllNodesWithText("Выполнено")[1].performClick()
        see("Закрывается план «Масло»")
        // The completion form is prefilled with the current reading, 53 000.
        see("53000")
        // The completion goes on the 15th of the previous month, and the next date term counts
        // from it.
        pickMonth15("Дата", "предыдущему")
        type("Пробег", "52800")
        click("Сохранить")
        see("Готово, следующий срок поставлен")
        // The next km term is 52 800 + 10 000 = 62 800, which leaves 9 800 from 53 000. The next
        // date is the completion date plus 365 days.
        see("Осталось ${km(9_800)} · срок ${formatDate(today.minusMonths(1).withDayOfMonth(15).plusDays(365))}", substring = true)
        compose.onAllNodesWithText("Выполнено")[0].performClick()
        see("Закрывается план «Техосмотр»")
        // A one-off plan has nothing to schedule, so completing it closes it and takes it off the
        // list.
        see("План разовый", substring = true)
        click("Сохранить")
        see("Готово")
        compose.onNodeWithText("Техосмотр").assertDoesNotExist()
        scrollTo("Выполнено: 2")
        // Each completion was stored as a journal record under its plan's title.
        click("Журнал")
        see("Техосмотр")
        see("Масло")
    }
}
