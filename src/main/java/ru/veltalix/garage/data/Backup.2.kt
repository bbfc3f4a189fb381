package ru.veltalix.garage.data

import java.io.InputStream

import org.json.JSONObject

/** Reads exactly `buffer.size` bytes; false if the stream ended early. */
internal fun InputStream.readFully(buffer: ByteArray): Boolean {
    var offset = 0
    while (offset < buffer.size) {
        val read = this.read(buffer, offset, buffer.size - offset)
        if (read < 0) return false
        offset += read
    }
    return true
}

/**
 * Null, a missing key and an empty string all give null.
 */
internal fun JSONObject.str(key: String): String? =
    if (isNull(key)) null else optString(key).ifEmpty { null }

/**
 * Null for a missing or JSON-null key; a value that is not a number gives 0.
 */
internal fun JSONObject.num(key: String): Long? =
    if (isNull(key)) null else optLong(key)

/** Builds a JSONObject from key/value pairs, skipping the ones whose value is null. */
internal fun obj(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().apply { pairs.forEach { (key, value) -> if (value != null) put(key, value) } }
