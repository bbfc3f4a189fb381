package ru.veltalix.garage.core

import android.graphics.Bitmap
import android.util.LruCache

/**
 * LRU-кеш декодированных картинок.
 *
 * Ключ начинается с имени файла и «@», так что [forget] убирает все версии
 * картинки с этим именем.
 */
internal object BitmapCache {

    /** ~1/8 памяти приложения в КБ, но не меньше 4096 КБ. */
    private val cache = object : LruCache<String, Bitmap>(
        (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt().coerceAtLeast(4096)
    ) {
        // Size is counted in KB to match the capacity unit, so a bitmap under 1 KB counts as zero.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    fun get(key: String): Bitmap? = cache.get(key)

    fun put(key: String, bitmap: Bitmap): Bitmap? = cache.put(key, bitmap)

    /** Забывает все версии картинки с этим именем. */
    fun forget(name: String) {
        // Removes from a snapshot copy, not from the live map being iterated.
        cache.snapshot().keys
            .filter { it.startsWith("$name@") }
            .forEach { cache.remove(it) }
    }
}
