/*
 * Draws one lazy-list row as a 56dp rounded photo thumbnail: the row index picks a DocumentFile
 * from the held list, and its file name is looked up in the app's photo store.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import ru.veltalix.garage.App
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.data.DocumentFile

/** List item content: 56dp photo thumbnail with rounded corners. */
private class ItemContent(
    private val items: List<DocumentFile>,
    private val app: App,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; an out-of-range index throws.
        val document = items[index]
        // The modifier sizes the box to 56dp before clipping it to 8dp rounded corners.
        LocalImage(
            name = document.file,
            store = app.photos,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp)),
            maxSide = 300,
        )
    }
}
