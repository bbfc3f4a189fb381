/*
 * Loads local photos for Compose. The composable asks PhotoStore for the file, and a suspend
 * helper decodes it on the IO dispatcher, halving the sample size until both sides fit a cap.
 * Decoded bitmaps are kept in BitmapCache, keyed by file name and cap. A placeholder box shows
 * until a bitmap arrives, and forgetImage passes a name on to BitmapCache.forget.
 */
package ru.veltalix.garage.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.veltalix.garage.data.PhotoStore

/** Drops the decoded bitmaps cached under [name]. */
fun forgetImage(name: String) = BitmapCache.forget(name)

private suspend fun decode(file: File, maxSide: Int): Bitmap? =
    withContext(Dispatchers.IO) {
        if (!file.isFile) return@withContext null
        // The key joins the file name with the cap, so the 1024 and 2048 decodes of one photo are
        // cached as separate entries.
        val key = "${file.name}@$maxSide"
        BitmapCache.get(key)?.let { return@withContext it }
        runCatching {
            // The first pass reads only the dimensions and allocates no pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)

            var sample = 1
            // For a 4000x3000 photo, a cap of 1024 gives a sample of 4 (1000x750), and a cap of
            // 2048 gives 2 (2000x1500).
            while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) {
                sample *= 2
            }
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeFile(file.absolutePath, opts)?.also { BitmapCache.put(key, it) }
        }.getOrNull()
    }

/**
 * Shows a local photo by stored [name], decoding once off the main thread at
 * a capped size. Shows a surface-variant box until decoded and for a
 * missing/absent file.
 */
@Composable
fun LocalImage(
    name: String?,
    store: PhotoStore,
    modifier: Modifier = Modifier,
    maxSide: Int = 1024,
    scale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
) {
    // The load restarts when name or maxSide changes; a different store alone does not restart it.
    val bitmap by produceState<ImageBitmap?>(initialValue = null, name, maxSide) {
        value = name?.let { decode(store.file(it), maxSide) }?.asImageBitmap()
    }
    val current = bitmap
    // Null covers loading, a null name, a missing file and a failed decode.
    if (current == null) {
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant))
    } else {
        Image(
            bitmap = current,
            contentDescription = contentDescription,
            contentScale = scale,
            modifier = modifier,
        )
    }
}

/** Fills the available size and fits the photo, decoded at a higher cap. */
@Composable
fun LocalImageFull(
    name: String?,
    store: PhotoStore,
    modifier: Modifier = Modifier,
) = LocalImage(
    name = name, store = store, modifier = modifier.fillMaxSize(),
    maxSide = 2048, scale = ContentScale.Fit,
)
