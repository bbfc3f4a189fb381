/*
 * Lets the user take a part photo with the camera or pick one from the gallery, and passes the
 * stored file's path to onPicked. rememberPhotoPicker creates both launchers and sends their
 * results to app.photos. For the camera, fromCamera records the target path before launching, and
 * the result callback reads it back. PhotoSourceDialog closes itself first and then starts the
 * chosen launcher.
 */
package ru.veltalix.garage.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import ru.veltalix.garage.core.forgetImage
import ru.veltalix.garage.LocalApp

@Composable
fun rememberPhotoPicker(onPicked: (String) -> Unit): PhotoPicker {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    // Carries the camera target path from fromCamera to the result callback. It is cleared on
    // every result, so a later capture never sees an old path.
    val pendingCamera = remember { mutableStateOf<String?>(null) }

    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        val path = pendingCamera.value
        pendingCamera.value = null
        if (success && path != null) {
            scope.launch {
                // The path goes to onPicked, after forgetImage, only when normalize returns true;
                // on false the caller is never notified.
                if (app.photos.normalize(path)) {
                    forgetImage(path)
                    onPicked(path)
                }
            }
        } else if (path != null) {
            // When the capture fails or is cancelled, the target file made for it is deleted.
            scope.launch {
                app.photos.delete(path)
            }
        }
    }

    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            scope.launch {
                // When copyIn returns null, the pick is silently dropped.
                val path = app.photos.copyIn(uri)
                if (path != null) {
                    onPicked(path)
                }
            }
        }
    }

    // Keyed on both launchers, so the picker is rebuilt whenever either launcher instance changes.
    return remember(cameraLauncher, galleryLauncher) {
        PhotoPicker(
            fromCamera = {
                val (path, uri) = app.photos.newCameraTarget()
                pendingCamera.value = path
                cameraLauncher.launch(uri)
            },
            fromGallery = {
                galleryLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            },
        )
    }
}

@Composable
fun PhotoSourceDialog(picker: PhotoPicker, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                picker.fromCamera()
            }) { Text("Камера") }
        },
        dismissButton = {
            TextButton(onClick = {
                onDismiss()
                picker.fromGallery()
            }) { Text("Галерея") }
        },
        title = { Text("Фото детали") },
        text = { Text("Откуда взять фото?") },
    )
}
