/*
 * Checks what the app shows at start. This covers the car tab with its bottom bar, a tab and car
 * chosen by launch extras, and the welcome of an empty garage. It also covers the sweep at start
 * that deletes photo files no document refers to. Cars are written before start(), so the first
 * screen already has them.
 */
package ru.veltalix.garage

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.DocumentFile

class StartTest : AppTest() {
    private val logan = Car(name = "Логан")
    private val niva = Car(name = "Нива")

    private fun twoCars() = runBlocking { app.repo.saveCar(logan); app.repo.saveCar(niva) }

    @Test fun startsOnCarTabWithBottomBar() {
        twoCars()
        start()
        waitForText("Пробег не задан")
        listOf("Машина", "Журнал", "Сервис", "Пробег не задан").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
    }

    @Test fun extrasOpenTabForCar() {
        twoCars()
        runBlocking {
            app.repo.saveDocument(Document(carId = logan.id, kind = "osago", title = "ОСАГО Логана"))
            app.repo.saveDocument(Document(carId = niva.id, kind = "osago", title = "ОСАГО Нивы"))
        }
        // The route and car extras open the documents tab on the second car.
        start(MainActivity.EXTRA_ROUTE to "docs", MainActivity.EXTRA_CAR to niva.id)
        waitForText("ОСАГО Нивы")
        compose.onNodeWithText("ОСАГО Нивы").assertIsDisplayed()
        compose.onNodeWithText("ОСАГО Логана").assertDoesNotExist()
        // The car from the extra also becomes the stored active car.
        assertEquals(niva.id, runBlocking { app.prefs.activeCarNow() })
    }

    @Test fun emptyGarageWelcomesToEditorAndRestore() {
        val scenario = start()
        waitForText("Добавить машину")
        compose.onNodeWithText("Добавить машину").performClick()
        compose.onNodeWithText("Новая машина").assertIsDisplayed()
        // Back from the editor returns to the welcome screen, where restoring is offered.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Восстановить из копии").performClick()
        compose.onNodeWithText("Резервная копия", substring = true).assertIsDisplayed()
    }

    @Test fun startSweepsUnnamedPhotos() = runBlocking {
        // The sweep of this test's own start runs off the main thread: let it pass first.
        app.photos.restore("probe.jpg", byteArrayOf(0))
        // Sleeps up to 50 × 100 ms while the file exists. The loop never fails on its own.
        repeat(50) { if (app.photos.file("probe.jpg").exists()) Thread.sleep(100) }
        val doc = Document(kind = "license", title = "Права").also { app.repo.saveDocument(it) }
        // scan.jpg is attached to a document, while orphan.jpg belongs to none.
        app.db.dao().put(DocumentFile(documentId = doc.id, file = "scan.jpg"))
        listOf("scan.jpg", "orphan.jpg").forEach { app.photos.restore(it, byteArrayOf(1)) }
        // Calling onCreate again runs a second sweep over the files now present.
        app.onCreate() // the process starting again
        repeat(50) { if (app.photos.file("orphan.jpg").exists()) Thread.sleep(100) }
        assertEquals(listOf("scan.jpg"), app.photos.all().map { it.name })
    }
}
