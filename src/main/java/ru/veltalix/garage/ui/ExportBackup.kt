/*
 * Exports a backup to the Uri through app.backup, clears the busy flag, then sets status to the
 * saved counts or the failure message.
 */
package ru.veltalix.garage.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.veltalix.garage.App
import ru.veltalix.garage.core.cars
import ru.veltalix.garage.core.fileSize
import ru.veltalix.garage.core.photosOf
import ru.veltalix.garage.core.records

suspend fun exportBackup(app: App, uri: Uri, pass: String, busy: MutableState<Boolean>, status: MutableState<String?>) {
    val r = app.backup.export(uri, pass.toCharArray())
    busy.value = false
    // On success, the file size is added after a dot separator only when fileSize returns a
    // non-empty string.
    r.fold(
        onSuccess = { e ->
            val size = fileSize(e.bytes)
            status.value = "Копия сохранена: ${cars(e.cars)}, ${records(e.records)}, ${photosOf(e.photos)}" +
                    if (size.isNotEmpty()) " · $size" else ""
        },
        onFailure = { status.value = "Не удалось сохранить копию: ${it.message}" },
    )
}
