/*
 * Restores a backup from the Uri through app.backup, clears the busy flag, then sets status to the
 * restored counts or a failure message.
 */
package ru.veltalix.garage.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.veltalix.garage.App
import ru.veltalix.garage.core.cars
import ru.veltalix.garage.core.documents
import ru.veltalix.garage.core.photosOf
import ru.veltalix.garage.core.records
import ru.veltalix.garage.data.Backup

suspend fun importBackup(app: App, uri: Uri, pass: String, busy: MutableState<Boolean>, status: MutableState<String?>) {
    val r = app.backup.import(uri, pass.toCharArray())
    busy.value = false
    // A Backup.Failure shows only its own message, or the generic text when that message is null;
    // any other exception has its message appended to the generic text.
    r.fold(
        onSuccess = { s ->
            status.value = "Восстановлено: ${cars(s.cars)}, ${records(s.records)}, ${documents(s.documents)}, ${
                photosOf(
                    s.photos
                )
            }"
        },
        onFailure = { e ->
            status.value = if (e is Backup.Failure) e.message ?: "Не удалось прочитать файл"
            else "Не удалось прочитать файл: ${e.message}"
        },
    )
}
