/*
 * Exercises the documents screen, the document editor and the dashboard's urgent list. Each test
 * starts with one stored car, saved in init, and reaches the documents through the menu with
 * openDocs. Documents come from presets in the editor or straight from the repository. Photo tests
 * fake the picker and the camera through Robolectric's shadow of the activity and write
 * single-colour PNGs, so shown can tell the photos apart by colour. quiet advances the Compose
 * clock before taps near the bottom, and results are checked against the DAO and the photo store
 * as well as the screen.
 */
package ru.veltalix.garage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.veltalix.garage.core.formatDate
import ru.veltalix.garage.core.today
import ru.veltalix.garage.data.Car
import ru.veltalix.garage.data.Document

/** Documents of the car and the driver, their photos and their place among the dashboard's urgent items. */
class DocsTest : AppTest() {
    private val logan = Car(name = "Логан")
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * JUnit builds a new instance for every test, so each test starts with this one car already
     * stored, before start runs.
     */
    init { runBlocking { app.repo.saveCar(logan) } }

    private fun saved() = runBlocking { app.db.dao().allDocumentsNow() }

    private fun openDocs() {
        scenario = start()
        // This line appears on the dashboard of a car with no mileage, so finding it means the app
        // has started.
        waitForText("Пробег не задан")
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Документы").performClick()
    }

    /** Lets the snackbars go, so they cover no button at the bottom. */
    private fun quiet() { compose.mainClock.advanceTimeBy(30_000); compose.waitForIdle() }

    private fun addFromPreset(kind: String) {
        quiet()
        // The extended button keeps its label out of the merged tree.
        compose.onNodeWithText("Добавить документ", useUnmergedTree = true).performClick()
        waitForText("Вид документа")
        compose.onNodeWithText("Вид документа").performClick()
        compose.onNodeWithText(kind).performClick()
    }

    @Test fun addsCarAndDriverDocumentsFromPresetsAndRefusesUntitled() {
        openDocs()
        waitForText("Документов нет")
        quiet()
        compose.onNodeWithText("Добавить документ", useUnmergedTree = true).performClick()
        // Saving with no kind and no title is refused with an error, and the editor stays on the
        // new document.
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Укажите название документа")
        compose.onNodeWithText("Новый документ").assertExists()
        compose.onNodeWithText("Вид документа").performClick()
        compose.onNodeWithText("Полис ОСАГО").performClick()
        compose.onNodeWithText("Номер").performTextInput("ХХХ 0123")
        // 500 is typed here but 365 is stored, as the last assertion of the test checks.
        compose.onNodeWithText("Напомнить за").performTextReplacement("500")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Машина: Логан")
        // The ОСАГО preset puts the expiry 12 months from today, and the saved document is listed
        // under the car.
        compose.onNodeWithText("ХХХ 0123 · до ${formatDate(today().plusMonths(12))}", substring = true).assertExists()
        // The licence preset gives a driver document with no car and an expiry 120 months from
        // today.
        addFromPreset("Водительское удостоверение")
        compose.onNodeWithText("Документ водителя").assertExists()
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Документы водителя")
        compose.onNodeWithText("до ${formatDate(today().plusMonths(120))}").assertExists()
        // Sorting by createdAt puts the policy first and the licence second; the assertion then
        // checks both car ids and the policy's stored lead days.
        val (osago, license) = saved().sortedBy { it.createdAt }
        assertEquals(listOf(logan.id, null, 365), listOf(osago.carId, license.carId, osago.leadDays))
    }

    @Test fun editsAndDeletesAfterConfirmation() {
        // A driver document with one photo, "scan.jpg", registered in the repository and written
        // to the photo store, so its deletion can be seen to remove the file.
        val scan = Document(kind = "license", title = "Права", expiresAt = today().plusYears(5).toString())
        runBlocking {
            app.repo.saveDocument(scan)
            app.repo.addFile(scan.id, "scan.jpg")
            app.photos.restore("scan.jpg", byteArrayOf(1))
            app.repo.saveDocument(Document(carId = logan.id, kind = "kasko", title = "Каско",
                expiresAt = today().plusDays(100).toString()))
        }
        openDocs()
        waitForText("Каско")
        compose.onNodeWithText("Каско").performClick()
        waitForText("Заведён")
        compose.onNodeWithText("Название").performTextReplacement("СТС Логана")
        // A kind without expiry drops the date.
        compose.onNodeWithText("Вид документа").performClick()
        compose.onNodeWithText("СТС").performClick()
        // Choosing a kind with no expiry removes the lead-days field, and the saved document is
        // listed as "без срока".
        compose.onNodeWithText("Напомнить за").assertDoesNotExist()
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("СТС Логана")
        compose.onNodeWithText("без срока").assertExists()
        compose.onNodeWithText("Права").performClick()
        waitForText("Заведён")
        // The first delete is cancelled and the second confirmed; the message says the photos went
        // with the document.
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.onNodeWithText("Отмена").performClick()
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.onNodeWithText("Удалить документ?").assertExists()
        compose.onNodeWithText("Удалить").performClick()
        waitForText("Документ удалён вместе со снимками")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Права").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("СТС Логана"), saved().map { it.title })
        // The deleted document's photo file is gone from the store.
        assertFalse(app.photos.file("scan.jpg").exists())
    }

    @Test fun documentWithinLeadDaysIsUrgentOnDashboard() {
        runBlocking {
            // Expiry in 10 days falls within its 14 lead days, so this policy is urgent; the
            // casco's 20 days do not, so it stays off the dashboard.
            app.repo.saveDocument(Document(carId = logan.id, kind = "osago", title = "ОСАГО",
                expiresAt = today().plusDays(10).toString(), leadDays = 14))
            app.repo.saveDocument(Document(carId = logan.id, kind = "kasko", title = "Каско",
                expiresAt = today().plusDays(20).toString(), leadDays = 14))
        }
        start()
        waitForText("ОСАГО")
        compose.onNodeWithText("Пора сделать").assertExists()
        compose.onNodeWithText("Действует до ${formatDate(today().plusDays(10))}").assertExists()
        compose.onNodeWithText("Каско").assertDoesNotExist()
        // Tapping the urgent item opens that document's editor.
        compose.onNodeWithText("ОСАГО").performClick()
        waitForText("Заведён")
        compose.onNodeWithText("Документ").assertExists()
    }

    /**
     * Writes a 40 by 30 PNG of one colour into file and returns the same file.
     */
    private fun picture(file: File, rgb: Int) = file.also {
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, rgb)
        ImageIO.write(image, "png", it)
    }

    /** Picks the source in the dialog and answers the activity it starts, as the platform would. */
    private fun addPhoto(source: String, answer: (Intent) -> Intent?) {
        quiet()
        compose.onNodeWithText("Добавить снимок").performScrollTo().performClick()
        compose.onNodeWithText(source).performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            // Always answers RESULT_OK. answer builds the result data from the started intent, or
            // returns null when it has written the picture where the intent asked.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer(started.intent))
        }
    }

    /**
     * The picked file is named by the colour, so each colour gets a file of its own.
     */
    private fun gallery(rgb: Int) = addPhoto("Галерея") {
        Intent().setData(Uri.fromFile(picture(File(app.cacheDir, "$rgb.png"), rgb)))
    }

    /**
     * Counts thumbnails by their delete buttons, one per photo.
     */
    private fun thumbnails(count: Int) = compose.waitUntil(15_000) {
        compose.onAllNodesWithContentDescription("Удалить снимок").fetchSemanticsNodes().size == count
    }

    /** Taps the thumbnail beside its delete button, which opens the photo full size. */
    private fun openPhoto() = compose.onNode(hasClickAction() and hasAnySibling(hasContentDescription("Удалить снимок"))
        and !hasContentDescription("Удалить снимок")).performScrollTo().performClick()

    @Test fun photoBeforeTitleIsRefused() {
        openDocs()
        quiet()
        compose.onNodeWithText("Добавить документ", useUnmergedTree = true).performClick()
        // The gallery answer arrives before any title is typed, so the photo is refused and no
        // document is stored.
        gallery(0xFF0000)
        waitForText("Сначала заполните название документа")
        assertEquals(emptyList<Document>(), saved())
    }


    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun photosFromGalleryAndCameraShowOpenAndDelete() {
        openDocs()
        // The preset fills in the title, so the first photo is accepted.
        addFromPreset("Полис каско")
        gallery(0xFF0000)
        thumbnails(1)
        // The first photo saved the new document, so it can be deleted now.
        compose.onNodeWithContentDescription("Удалить").assertExists()
        addPhoto("Камера") { request ->
            val target = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // The camera's output URI ends in a name from the app's photo store, so the picture is
            // written straight into that file and no data is returned.
            picture(app.photos.file(target.lastPathSegment!!), 0x00FF00)
            null
        }
        thumbnails(2)
        shown(0xFF0000); shown(0x00FF00)
        quiet()
        // Deletes the first thumbnail, the gallery photo, which leaves only the camera photo; the
        // gallery colour is then no longer drawn.
        compose.onAllNodesWithContentDescription("Удалить снимок")[0].performScrollTo().performClick()
        thumbnails(1)
        shown(0xFF0000, drawn = false)
        // The full-size photo opens on the "Снимок" screen; going back returns to the same unsaved
        // editor, still with its one thumbnail.
        openPhoto()
        waitForText("Снимок")
        shown(0x00FF00)
        compose.onNodeWithContentDescription("Назад").performClick()
        waitForText("Полис каско")
        thumbnails(1)
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("Полис каско")
        shown(0x00FF00)
        // Only the camera photo's file is left in the store, because deleting a thumbnail removed
        // its file.
        assertEquals(1, app.photos.all().size)
    }

    /** What was typed outlives a visit to the full-size photo, on a new and on a stored document. */
    @Test fun typedValuesStayAfterTheFullSizePhoto() {
        openDocs()
        addFromPreset("ПТС")
        gallery(0xFF0000)
        thumbnails(1)
        // The first pass works on the new document that the first photo saved, the second on the
        // stored document reopened from the list. Each pass sets the number, visits the photo,
        // checks the number is still there, saves, reopens and reads the single stored document.
        val stored = listOf("63 НХ 774120", "63 НХ 774121").map { number ->
            compose.onNodeWithText("Номер").performTextReplacement(number)
            openPhoto()
            waitForText("Снимок")
            compose.onNodeWithContentDescription("Назад").performClick()
            waitForText(number)
            quiet()
            compose.onNodeWithText("Сохранить").performClick()
            waitForText("Машина: Логан")
            compose.onNodeWithText("ПТС").performClick()
            waitForText("Заведён")
            saved().single()
        }
        assertEquals(listOf("63 НХ 774120", "63 НХ 774121"), stored.map { it.number })
        assertEquals(listOf("pts", "pts"), stored.map { it.kind })
        // The stored copy came back too: saving the opened document keeps its creation time.
        assertEquals(stored[0].createdAt, stored[1].createdAt)
    }
}
