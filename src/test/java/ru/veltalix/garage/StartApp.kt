/*
 * Starts the app once under Robolectric with real rendering, writes a screenshot of the window and
 * prints every text on screen.
 */
package ru.veltalix.garage

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host here (README: `mvn -B test -Dtest=StartApp`): MainActivity under
 * Robolectric with the shop's server replacement on loopback. Leaves target/screen.png and
 * prints the texts on the screen. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun run() {
        start().onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, so the whole window is drawn.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The unmerged tree keeps texts that merging folds into their parents. Each node's Text is
        // a list, hence the flatMap.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it.text) }
        println("Screen: target/screen.png")
    }
}
