/*
 * Drives the backup section of settings and the restore from the empty-garage screen through the
 * real activity. garage seeds one car, one record, one document with a file, and two photo blobs.
 * pick taps a button and answers the document request it starts through Robolectric's shadow, and
 * the status helper waits for the resulting message. The tests check the export's header and
 * counts, a restore into an emptied garage, and that rejected files leave the garage untouched.
 */
package ru.veltalix.garage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Document
import ru.veltalix.garage.data.DocumentFile
import ru.veltalix.garage.data.Record

/** The backup part of settings, with the document pickers answered as the platform would. */
class BackupScreenTest : AppTest() {
    private val logan = Car(name = "Логан", photo = "car.jpg")
    private val file = File(app.cacheDir, "garage.backup")

    /**
     * Two photo blobs are stored, the car's photo and the document's scan, which is why the status
     * messages count two.
     */
    private fun garage() = runBlocking {
        app.repo.saveCar(logan)
        app.photos.restore("car.jpg", byteArrayOf(1))
        app.repo.saveRecord(Record(carId = logan.id, date = "2026-02-02", km = 5_000, title = "Масло"))
        val doc = Document(carId = logan.id, kind = "osago", title = "ОСАГО").also { app.repo.saveDocument(it) }
        app.db.dao().put(DocumentFile(documentId = doc.id, file = "scan.jpg"))
        app.photos.restore("scan.jpg", byteArrayOf(2))
    }

    /**
     * Waits for the home screen's empty-plans text so the menu exists before it is tapped.
     */
    private fun openSettings() = start().also {
        waitForText("Плановых работ пока нет")
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Настройки").performClick()
    }

    /**
     * Expects exactly one editable field on screen; onNode fails if none or several match.
     */
    private fun password(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    /** A key from a password takes its time (PBKDF2) on a busy machine. */
    private fun waitForStatus(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Taps [button] and answers the document picker it opens with [uri] (null: cancelled). */
    private fun pick(scenario: ActivityScenario<MainActivity>, button: String, uri: Uri?) {
        compose.onNodeWithText(button).performScrollTo().performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Skips started activities until it finds one whose action ends in _DOCUMENT, such as
            // a create or open document request. The sequence ends at null, so first throws if no
            // such request was started.
            val request = generateSequence { shadow.nextStartedActivityForResult }
                .first { it.intent.action!!.endsWith("_DOCUMENT") }
            // A cancel still sends an Intent back, with null data.
            shadow.receiveResult(request.intent, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                Intent().setData(uri))
        }
    }

    @Test fun exportWritesEncryptedFileChosenByUser() {
        garage()
        val scenario = openSettings()
        // Saving is disabled until a password is typed.
        compose.onNodeWithText("Сохранить копию").performScrollTo().assertIsNotEnabled()
        password("секрет")
        pick(scenario, "Сохранить копию", null)
        // A cancelled pick must not leave the processing status behind.
        compose.onNodeWithText("Идёт обработка файла…").assertDoesNotExist()
        pick(scenario, "Сохранить копию", Uri.fromFile(file))
        waitForStatus("Копия сохранена", substring = true)
        compose.onNodeWithText("Копия сохранена: 1 машина, 1 запись, 2 снимка · ${file.length()} Б").assertExists()
        // The file begins with the 8-byte ASCII header "GARAGE01".
        assertEquals("GARAGE01", file.readBytes().copyOf(8).toString(Charsets.US_ASCII))
    }

    @Test fun welcomeScreenRestoresGarageWithPhotos() {
        garage()
        runBlocking {
            // Exports first, then wipes the database and sweeps the photo store, so the app opens
            // on the empty-garage screen.
            app.backup.export(Uri.fromFile(file), "секрет".toCharArray()).getOrThrow()
            app.db.dao().wipe()
            app.photos.sweep(emptySet())
        }
        val scenario = start()
        waitForText("Гараж пуст")
        compose.onNodeWithText("Восстановить из копии").performClick()
        password("секрет")
        pick(scenario, "Восстановить из копии", Uri.fromFile(file))
        waitForStatus("Восстановлено: 1 машина, 1 запись, 1 документ, 2 снимка")
        assertEquals(setOf("car.jpg", "scan.jpg"), app.photos.all().map { it.name }.toSet())
        // Back leaves the restore status for the home screen, which now shows the restored car
        // with no plans.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Плановых работ пока нет")
    }

    @Test fun refusedFilesLeaveGarage() {
        garage()
        runBlocking { app.backup.export(Uri.fromFile(file), "секрет".toCharArray()).getOrThrow() }
        val foreign = File(app.cacheDir, "note.txt").apply { writeText("не копия") }
        // Has the header but almost nothing after it.
        val damaged = File(app.cacheDir, "short.backup").apply { writeText("GARAGE01 соль") }
        val scenario = openSettings()
        // The three refusals run one after another on the same screen, each with its own password.
        listOf(
            Triple(file, "другой", "Неверный пароль"),
            Triple(foreign, "секрет", "Это не файл резервной копии «Гаража»"),
            Triple(damaged, "секрет", "Файл повреждён"),
        ).forEach { (source, pass, message) ->
            password(pass)
            pick(scenario, "Восстановить из копии", Uri.fromFile(source))
            waitForStatus(message)
        }
        // After all three refusals the car and both photos are still there.
        runBlocking { assertEquals(listOf("Логан"), app.repo.cars.first().map { it.name }) }
        assertEquals(setOf("car.jpg", "scan.jpg"), app.photos.all().map { it.name }.toSet())
    }
}
