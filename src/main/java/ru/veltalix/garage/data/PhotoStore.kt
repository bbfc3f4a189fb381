package ru.veltalix.garage.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Фото машин и документов: файлы в закрытой папке приложения.
 * Снаружи фото известно по голому имени файла (Car.photo, DocumentFile.file).
 */
class PhotoStore(private val context: Context) {
    private val dir: File get() = File(context.filesDir, DIR).apply { mkdirs() }

    fun file(name: String): File = File(dir, File(name).name)

    fun all(): List<File> = dir.listFiles()?.filter { it.isFile }.orEmpty()

    suspend fun delete(name: String) = withContext(Dispatchers.IO) { file(name).delete() }

    /** Удаляет все фото, чьих имён нет в [keep]. */
    suspend fun sweep(keep: Set<String>) = withContext(Dispatchers.IO) {
        all().filter { it.name !in keep }.forEach { it.delete() }
    }

    suspend fun restore(name: String, bytes: ByteArray) = withContext(Dispatchers.IO) {
        file(name).writeBytes(bytes)
    }

    /** Уменьшает снимок до [MAX_SIDE] по большей стороне; false — файл не картинка. */
    suspend fun normalize(name: String): Boolean = withContext(Dispatchers.IO) {
        val file = file(name)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@withContext false
        val side = maxOf(bounds.outWidth, bounds.outHeight)
        if (side <= MAX_SIDE) return@withContext true
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return@withContext false
        val scaled = Bitmap.createScaledBitmap(
            bitmap, bitmap.width * MAX_SIDE / side, bitmap.height * MAX_SIDE / side, true,
        )
        file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        true
    }

    /** Копирует выбранную картинку к себе; null — не прочиталась или не картинка. */
    suspend fun copyIn(uri: Uri): String? = withContext(Dispatchers.IO) {
        val name = newName()
        val copied = runCatching {
            context.contentResolver.openInputStream(uri)?.use { input ->
                file(name).outputStream().use { input.copyTo(it) }
            }
        }.getOrNull() != null
        if (copied && normalize(name)) name else null.also { file(name).delete() }
    }

    /** Пустой файл под снимок камеры и его content:// для TakePicture. */
    fun newCameraTarget(): Pair<String, Uri> {
        val name = newName()
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file(name))
        return name to uri
    }

    private fun newName() = "${UUID.randomUUID()}.jpg"

    private companion object {
        const val DIR = "photos"
        const val MAX_SIDE = 2048
    }
}
