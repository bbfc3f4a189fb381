/*
 * Base class for Robolectric UI tests. Each test instance gets the application, its own shop stub
 * server and an empty compose rule, and init clears the DataStores and FileProvider's cache. start
 * launches MainActivity with the stub's URL in a system property. The wait helpers poll the
 * compose tree or the window's pixels for up to 15 s. stop closes the activity and the server
 * after each test.
 */
package ru.veltalix.garage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.veltalix.garage.data.store
import ru.veltalix.garage.service.ServiceSession
import stubs.shop.ShopServer

/**
 * The app as its host here runs it: MainActivity under Robolectric on a fresh garage, with the
 * shop's server replacement from stubs/ on loopback. DataStore outlives a test in the same JVM,
 * so the settings and the cabinet's session are cleared first. A test may give the shop its own [orders].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(orders: File = File("stubs/shop-orders.json")) {
    val app: App = ApplicationProvider.getApplicationContext()
    val shop = ShopServer(ordersFile = orders)
    /**
     * An empty rule, because start launches the activity through ActivityScenario rather than
     * through the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * JUnit builds a new instance for each test method, so this runs before every test.
     */
    init {
        clearDataStores(app)
        // FileProvider keeps its roots per authority for the whole process; each test has its own
        // files dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Starts MainActivity as the launcher does, or as a notification does with [extras]. */
    fun start(vararg extras: Pair<String, String>): ActivityScenario<MainActivity> {
        // Set before launch, so it is in place when the activity starts.
        System.setProperty("garage.service.url", shop.url)
        val intent = Intent(app, MainActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // The scenario is kept for shown and stop. waitForIdle lets the first composition settle
        // before the test goes on.
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it; compose.waitForIdle() }
    }

    /** Waits until [text] shows: the screens follow Room and DataStore off the main thread. */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until pixels of the colour [rgb] are drawn in the window; [drawn] false waits for none. */
    fun shown(rgb: Int, drawn: Boolean = true) = compose.waitUntil(15_000) {
        var found = false
        // Throws if start was not called first.
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // rgb is taken as 0xRRGGBB and given full alpha, so 0x00FF00 matches only pixels equal
            // to 0xFF00FF00. Only exact colours count.
            found = pixels.any { it == (0xFF000000.toInt() or rgb) }
        }
        // With drawn set to false, the wait ends once no pixel of the colour is left.
        found == drawn
    }

    @After fun stop() {
        scenario?.close()
        shop.stop()
    }
}

/**
 * Kept per process, so only the first AppTest constructed in a JVM skips the clearing.
 */
private var firstInProcess = true

/**
 * Clears the settings and the cabinet's session that an earlier test left in the process-wide
 * DataStore instances. The first test of a process finds them empty and leaves them alone, so that
 * nothing here races the app's own first reads at its start.
 */
fun clearDataStores(app: App) {
    if (firstInProcess) {
        firstInProcess = false
        return
    }
    runBlocking { app.store.edit { it.clear() }; ServiceSession(app).clear() }
}
