/*
 * Drives the car editor's photo flow end to end through the UI. openEditor stores one car and
 * walks from the dashboard to that car's photo dialog. answer taps a source and hands the app a
 * faked result for the activity it started, and shown checks the colour drawn on screen. Each
 * picture is a single-colour PNG from png, so its colour tells which picture is drawn. openEditor
 * sets scenario, so it must run before answer.
 */
package ru.veltalix.garage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.veltalix.garage.data.Car

/** Car photos from the picker and the camera; real decoding, so the photo's colour is seen on screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarPhotoTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Builds a 40 by 30 PNG filled with one colour, encoded in memory through ImageIO; every pixel
     * has that colour, so any drawn part of it shows the colour.
     */
    private fun png(rgb: Int): ByteArray {
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }


    /** Answers the activity the app started for a result, as the picker or the camera would. */
    private fun answer(source: String, result: (Intent) -> Pair<Int, Intent?>) {
        // waitForIdle lets the tap's activity start settle before the shadow is asked for it; the
        // result lambda gets the started intent, so a camera answer can write to the output URI
        // the intent carries.
        compose.onNodeWithText(source).performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            val (code, data) = result(started.intent)
            // receiveResult hands the code and data back to the activity as if the started
            // activity had finished.
            shadowOf(activity).receiveResult(started.intent, code, data)
        }
    }

    private fun openEditor() {
        runBlocking { app.repo.saveCar(Car(name = "Серая", make = "Lada")) }
        scenario = start()
        waitForText("Lada")
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Автомобили").performClick()
        waitForText("Ред.")
        compose.onNodeWithText("Ред.").performClick()
        waitForText("Добавить фото")
        compose.onNodeWithText("Добавить фото").performClick()
    }

    /** Waits until the screen with [text] has gone, so what is drawn is the next screen alone. */
    private fun left(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Writes the bytes to a cache file named by their length and returns it, so a picker result
     * can point at it by file URI.
     */
    private fun picked(bytes: ByteArray) = File(app.cacheDir, "picked${bytes.size}").apply { writeBytes(bytes) }

    @Test fun photoFromGalleryAndCameraShowsInEditorListAndDashboard() {
        openEditor()
        // The picker answers OK with the file's URI; once the picture is accepted, the button
        // changes from "Добавить фото" to "Заменить фото".
        answer("Галерея") { Activity.RESULT_OK to Intent().setData(Uri.fromFile(picked(png(0xFF00FF)))) }
        waitForText("Заменить фото")
        shown(0xFF00FF)
        compose.onNodeWithText("Заменить фото").performClick()
        answer("Камера") { request ->
            val target = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            app.contentResolver.openOutputStream(target)!!.use { it.write(png(0x00FF00)) }
            Activity.RESULT_OK to null
        }
        shown(0x00FF00)
        compose.onNodeWithText("Сохранить").performClick()
        // After saving, the list, and then the dashboard reached by tapping the car, must still
        // draw the camera's picture and not the picker's.
        left("Сохранить")
        shown(0x00FF00)
        compose.onNodeWithText("Серая", substring = true).performClick()
        left("Ред.")
        waitForText("Записать")
        shown(0x00FF00)
        // The active car's stored photo name must point at a file that exists in the photo store.
        val photo = runBlocking { app.db.dao().car(app.prefs.activeCarNow()!!) }!!.photo!!
        assertTrue(app.photos.file(photo).exists())
    }

    @Test fun notPictureAndCancelledCameraAreDropped() {
        openEditor()
        // Bytes that are no picture are picked with OK; the dialog still offers "Добавить фото"
        // afterwards, so nothing was attached.
        answer("Галерея") { Activity.RESULT_OK to Intent().setData(Uri.fromFile(picked("текст".toByteArray()))) }
        compose.onNodeWithText("Добавить фото").performClick()
        answer("Камера") { request ->
            val target = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            app.contentResolver.openOutputStream(target)!!.use { it.write(png(0x00FF00)) }
            // The camera writes a real picture yet answers RESULT_CANCELED, so the app must not
            // keep that file.
            Activity.RESULT_CANCELED to null
        }
        compose.onNodeWithText("Добавить фото").performClick()
        answer("Галерея") { Activity.RESULT_OK to Intent().setData(Uri.fromFile(picked(png(0xFF00FF)))) }
        waitForText("Заменить фото")
        // Only the picture that was taken stays in the store.
        compose.waitUntil(15_000) { app.photos.all().size == 1 }
    }
}
