/*
 * Covers the car list and the car editor through the UI. seed stores cars through the repository
 * before start, and openCars goes from the dashboard menu to the list. edit opens a car's editor
 * by its position among the "Ред." buttons. Tests check what is drawn and also what was stored,
 * through the DAO and the settings. The two fixed cars differ only in createdAt, which sets their
 * order among the active cars.
 */
package ru.veltalix.garage

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Record

class CarsTest : AppTest() {
    /**
     * createdAt 1 and 2 put this car first and niva second in the list, whatever order they were
     * saved in.
     */
    private val logan = Car(name = "Логан", make = "Renault", createdAt = 1)
    private val niva = Car(name = "Нива", make = "Lada", createdAt = 2)

    private fun seed(vararg cars: Car) = runBlocking { cars.forEach { app.repo.saveCar(it) } }

    private fun openCars() {
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Автомобили").performClick()
        waitForText("Ред.")
    }

    /** Opens the editor of the [i]-th car of the list (active cars by creation, archived last). */
    private fun edit(i: Int, waitFor: String = "Убрать в архив") {
        // Waits until at least i + 1 edit buttons exist before taking the i-th, because the list
        // fills in after the screen opens.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Ред.").fetchSemanticsNodes().size > i }
        compose.onAllNodesWithText("Ред.")[i].performClick()
        waitForText(waitFor)
    }

    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(15_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    @Test fun addsFirstCarWhichTheDashboardShows() {
        start()
        waitForText("Добавить машину")
        compose.onNodeWithText("Добавить машину").performClick()
        // Saving an empty form is refused with a name error, and the editor keeps its title.
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Название не заполнено")
        compose.onNodeWithText("Новая машина").assertIsDisplayed()
        listOf("Название" to "Серая", "Марка" to "Lada", "Модель" to "Largus", "Год" to "2019",
            "Госномер" to "А123ВС", "VIN" to "XTA21", "Заметка" to "Дачная")
            .forEach { (field, text) -> compose.onNodeWithText(field).performTextInput(text) }
        // Out of range: the editor keeps the yearly km within 500..200000.
        compose.onNodeWithText("Ожидаемый пробег за год").performTextReplacement("300")
        // The 300 typed here is raised to the lower bound, so the reopened editor shows 500.
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Lada Largus · 2019 · А123ВС")
        openCars()
        // The only car becomes the selected one without being tapped.
        waitFor(hasText("Серая") and hasContentDescription("Выбрана"))
        edit(0)
        listOf("500", "XTA21", "Дачная").forEach { compose.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
    }

    @Test fun editsArchivesRestoresAndDeletesCar() {
        // niva is saved first, but its createdAt of 2 places it at index 1 in the list.
        seed(niva, logan)
        // A journal record of niva, checked at the end to see that it goes away with the deleted
        // car.
        runBlocking { app.repo.saveRecord(Record(carId = niva.id, date = "2026-01-01", km = 1_000, title = "Шины")) }
        start()
        waitForText("Lada")
        openCars()
        edit(1)
        compose.onNodeWithText("Модель").performTextInput("4x4")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Lada 4x4", substring = true)
        // Archiving the active car makes another one active.
        edit(1)
        // niva is archived here, and the list then marks the other car as selected.
        compose.onNodeWithText("Убрать в архив").performClick()
        waitForText("В архиве")
        waitFor(hasText("Логан") and hasContentDescription("Выбрана"))
        // The archived car stays at index 1 as the last entry, and its editor offers restoring
        // instead of archiving.
        edit(1, "Вернуть в гараж")
        compose.onNodeWithText("Вернуть в гараж").performClick()
        gone("В архиве")
        edit(1)
        // The first delete is cancelled, to show that cancelling keeps the car; the second is
        // confirmed.
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.onNodeWithText("Отмена").performClick()
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.onNodeWithText("Удалить «Нива»?").assertIsDisplayed()
        compose.onNodeWithText("Удалить").performClick()
        gone("Нива")
        compose.onNodeWithText("Логан", substring = true).assertIsDisplayed()
        // Deleting the car also removed its journal records.
        assertTrue(runBlocking { app.db.dao().recordsNow(niva.id) }.isEmpty())
    }

    @Test fun listMarksArchivedAndTapMakesCarActive() {
        val granta = Car(name = "Гранта", make = "ВАЗ", year = 2020, createdAt = 3)
        // niva is archived, so it carries the only "В архиве" mark; granta is active but not
        // selected.
        seed(logan, niva.copy(archivedAt = 5), granta)
        start()
        waitForText("Renault")
        openCars()
        waitForText("Гранта", substring = true)
        compose.onNode(hasText("Нива") and hasText("В архиве")).assertIsDisplayed()
        compose.onAllNodesWithText("В архиве").fetchSemanticsNodes().size.let { assertEquals(1, it) }
        // Tapping a car in the list makes it active and returns to the dashboard, which then shows
        // its make and year.
        compose.onNodeWithText("Гранта", substring = true).performClick()
        gone("Гранта")
        waitForText("ВАЗ · 2020")
        assertEquals(granta.id, runBlocking { app.prefs.activeCarNow() })
    }

    @Test fun renamesGarageFromDashboardTitle() {
        seed(logan)
        val scenario = start()
        waitForText("Renault")
        compose.onNodeWithText("Гараж").performClick()
        // Tapping the title turns it into a text field, the only node with a set-text action.
        compose.onNode(hasSetTextAction()).performTextReplacement("Дача")
        waitForText("Дача")
        // Recreating the activity keeps the new name and the rename button on screen.
        scenario.recreate()
        waitForText("Дача")
        compose.onNodeWithContentDescription("Переименовать").assertIsDisplayed()
        compose.onNodeWithText("Renault").assertIsDisplayed()
        // A new start, with a new view model, reads the name back from the settings.
        scenario.close()
        start()
        waitForText("Дача")
    }
}
