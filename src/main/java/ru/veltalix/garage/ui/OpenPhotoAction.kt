/*
 * Click callback that navigates to the route "photo/" followed by the captured document file's
 * file value.
 */
package ru.veltalix.garage.ui

import androidx.navigation.NavHostController
import ru.veltalix.garage.data.DocumentFile

internal class OpenPhotoAction(
    private val nav: NavHostController,
    private val file: DocumentFile,
) : Function0<Unit> {
    override fun invoke() {
        nav.navigate("photo/${file.file}")
    }
}
