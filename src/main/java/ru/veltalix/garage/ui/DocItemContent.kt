/*
 * Renders one photo tile of a lazy list for the file at the given index. It shows a 110 dp
 * thumbnail with rounded corners, loaded through LocalImage from app.photos, that opens the photo
 * screen when tapped. A delete button is overlaid at the top end corner of the tile.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ru.veltalix.garage.App
import ru.veltalix.garage.core.GarageIcons
import ru.veltalix.garage.core.LocalImage
import ru.veltalix.garage.data.DocumentFile

class DocItemContent(
    private val items: List<DocumentFile>,
    private val app: App,
    private val nav: NavHostController,
    private val vm: GarageViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items; an index outside it throws rather than rendering an empty
        // tile.
        val file = items[index]
        // Box anchored at the top start
        Box(Modifier, Alignment.TopStart) {
            val imageModifier = Modifier.size(110.dp).clip(RoundedCornerShape(10.dp))
            // Remembering keeps one OpenPhotoAction per nav and file pair, so the click handler
            // stays the same object across recompositions until the file changes.
            val open = remember(nav, file) { OpenPhotoAction(nav, file) }
            LocalImage(
                file.file,
                app.photos,
                imageModifier.clickable(onClick = open),
                500,
            )
            // Likewise one DeleteFileAction per vm and file pair.
            val delete = remember(vm, file) { DeleteFileAction(vm, file) }
            IconButton(
                delete,
                Modifier.align(Alignment.TopEnd),
            ) {
                Icon(GarageIcons.delete, "Удалить снимок")
            }
        }
    }
}
