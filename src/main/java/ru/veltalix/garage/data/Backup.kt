/*
 * Builds and restores a password-protected backup of the garage. Export snapshots every car with
 * its odometer entries, records and plans, plus all documents and document files, into one JSON
 * object. It zips that JSON with the photos those rows reference and streams the zip through
 * AES-GCM, behind a plaintext header of magic, salt and IV. Import decrypts into a temporary cache
 * file and parses the zip into JSON plus in-memory image blobs. Only after that does it wipe the
 * DAO, reinsert rows, restore photo bodies and sweep the rest. Both directions derive the key from
 * the password and the per-file salt with PBKDF2.
 */
package ru.veltalix.garage.data

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.crypto.AEADBadTagException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * Шифрованная резервная копия гаража.
 *
 * Формат файла:
 *   [MAGIC 8 байт][соль 16 байт][IV 12 байт][AES-GCM(zip), включая тег]
 *
 * AES-GCM даёт и конфиденциальность, и проверку целостности одним проходом:
 * неверный пароль не даёт «тихого» мусора — [import] падает с понятной ошибкой.
 * Ключ порождается из пароля через PBKDF2, т.к. пароль человеческий и короткий,
 * AES-ключом его использовать нельзя.
 *
 * Соль и IV генерируются заново для каждого файла.
 */
class Backup(
    private val context: Context,
    private val dao: GarageDao,
    private val photos: PhotoStore
) {
    /**
     * Пишет резервную копию в [target] и возвращает сколько чего уложено.
     */
    suspend fun export(target: Uri, password: CharArray): Result<Stats> =
        withContext(Dispatchers.IO) {
            // Any exception, including the Io failure thrown when the resolver returns no stream,
            // becomes Result.failure and is logged by onFailure.
            runCatching {
                // Mode "wt" truncates, so a backup written over a longer existing file leaves none
                // of the old trailing bytes behind.
                val out = context.contentResolver.openOutputStream(target, "wt")
                    ?: throw Failure.Io("Не удалось открыть файл для записи")
                // writeTo closes the stream through its use blocks, so the size queried below
                // reflects the fully flushed file, tag included.
                val stats = writeTo(out, password)
                // размер записанного файла; если узнать не удалось — 0
                val size = runCatching {
                    context.contentResolver
                        .openFileDescriptor(target, "r")?.use { it.statSize }
                }.getOrNull()?.takeIf { it > 0 } ?: 0L
                // dump and writeTo leave bytes at 0; only this step fills it in, with the
                // encrypted file size.
                stats.copy(bytes = size)
            }.onFailure { Log.w(TAG, "Экспорт не удался", it) }
        }

    /**
     * The header fields go to the raw stream before it is wrapped, because decryptTo must read
     * salt and IV as plaintext before it can build the cipher.
     */
    private suspend fun writeTo(out: OutputStream, password: CharArray): Stats {
        // A fresh salt gives a different key on every export even with the same password, and a
        // fresh IV keeps each GCM key/IV pair unique.
        val salt = ByteArray(SALT_LEN).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(IV_LEN).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORM).apply {
            init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), GCMParameterSpec(TAG_BITS, iv))
        }

        // Closing runs from zip to cipher stream to raw. CipherOutputStream's close calls doFinal,
        // which appends the 16-byte tag; without that close, import would fail with WrongPassword.
        out.use { raw ->
            raw.write(MAGIC)
            raw.write(salt)
            raw.write(iv)
            // зип пишется сквозь шифр — открытое тело нигде не оседает целиком
            val crypt = CipherOutputStream(raw, cipher)
            crypt.use { cipherOut ->
                ZipOutputStream(cipherOut).use { zip ->
                    val (json, stats) = dump()
                    zip.putNextEntry(ZipEntry(ENTRY_JSON))
                    zip.write(json.toString().toByteArray(Charsets.UTF_8))
                    zip.closeEntry()

                    // берём только реально нужные фото — без сирот
                    val used = usedPhotoNames()
                    var written = 0
                    for (file in photos.all()) {
                        if (file.name !in used) continue
                        zip.putNextEntry(ZipEntry(ENTRY_IMAGES + file.name))
                        file.inputStream().use { it.copyTo(zip) }
                        zip.closeEntry()
                        written++
                    }
                    // This return leaves from inside three use blocks; they still close zip,
                    // cipher stream and raw in that order, so the tag is written before the caller
                    // sees the value.
                    return stats.copy(photos = written)
                }
            }
        }
    }

    /**
     * Documents and document files are read globally, not per car, so documents with no carId are
     * included too. The four counts in Stats are the lengths of the JSON arrays.
     */
    private suspend fun dump(): Pair<JSONObject, Stats> {
        val root = JSONObject()
        root.put("format", FORMAT_VERSION)
        root.put("exportedAt", System.currentTimeMillis())

        val cars = JSONArray()
        val odo = JSONArray()
        val records = JSONArray()
        val plans = JSONArray()
        for (car in dao.allCars().first()) {
            // obj drops null values, so nullable columns are simply absent from the JSON; on
            // import, str and num read an absent key as null.
            cars.put(obj(
                "id" to car.id, "name" to car.name, "make" to car.make,
                "model" to car.model, "year" to car.year, "plate" to car.plate,
                "vin" to car.vin, "photo" to car.photo, "yearlyKm" to car.yearlyKm,
                "note" to car.note, "archivedAt" to car.archivedAt,
                "createdAt" to car.createdAt
            ))
            for (o in dao.odometerNow(car.id)) {
                odo.put(obj("id" to o.id, "carId" to o.carId, "date" to o.date,
                    "km" to o.km, "note" to o.note, "recordId" to o.recordId))
            }
            for (r in dao.recordsNow(car.id)) {
                records.put(obj(
                    "id" to r.id, "carId" to r.carId, "date" to r.date, "km" to r.km,
                    "kind" to r.kind, "title" to r.title, "parts" to r.parts,
                    "service" to r.service, "serviceContact" to r.serviceContact,
                    "cost" to r.cost, "note" to r.note, "planId" to r.planId,
                    "createdAt" to r.createdAt
                ))
            }
            // first() takes the current emission of each flow, so open and done plans are a
            // one-time snapshot concatenated into one list.
            val allPlans = dao.openPlans(car.id).first() + dao.donePlans(car.id).first()
            for (p in allPlans) {
                plans.put(obj(
                    "id" to p.id, "carId" to p.carId, "kind" to p.kind, "title" to p.title,
                    "dueDate" to p.dueDate, "dueKm" to p.dueKm,
                    "leadDays" to p.leadDays, "leadKm" to p.leadKm,
                    "repeatDays" to p.repeatDays, "repeatKm" to p.repeatKm,
                    "note" to p.note, "doneAt" to p.doneAt, "recordId" to p.recordId,
                    "createdAt" to p.createdAt
                ))
            }
        }

        val docs = JSONArray()
        for (d in dao.allDocumentsNow()) {
            docs.put(obj(
                "id" to d.id, "carId" to d.carId, "kind" to d.kind, "title" to d.title,
                "number" to d.number, "issuedAt" to d.issuedAt, "expiresAt" to d.expiresAt,
                "note" to d.note, "leadDays" to d.leadDays, "createdAt" to d.createdAt
            ))
        }
        val docFiles = JSONArray()
        for (f in dao.allFilesNow()) {
            docFiles.put(obj("id" to f.id, "documentId" to f.documentId,
                "file" to f.file, "addedAt" to f.addedAt))
        }

        root.put("cars", cars)
        root.put("odometer", odo)
        root.put("records", records)
        root.put("plans", plans)
        root.put("documents", docs)
        root.put("files", docFiles)

        // photos and bytes start at 0 and are filled in later by writeTo and export.
        return root to Stats(cars.length(), records.length(), plans.length(),
            docs.length(), photos = 0, bytes = 0)
    }

    /**
     * Восстанавливает гараж из [source]. Текущее содержимое стирается целиком
     * только после того, как файл удалось расшифровать — битая копия гараж
     * не уничтожает.
     */
    suspend fun import(source: Uri, password: CharArray): Result<Stats> =
        withContext(Dispatchers.IO) {
            // The temp file lives in the cache dir, and finally deletes it on success and on
            // failure alike.
            val temp = File(context.cacheDir, "restore_${System.currentTimeMillis()}.zip")
            try {
                // use returns Unit, which is non-null, so the elvis throws only when the resolver
                // gives no stream at all.
                context.contentResolver.openInputStream(source)
                    ?.use { decryptTo(it, temp, password) }
                    ?: throw Failure.Io("Не удалось открыть файл")
                // applyFrom runs only after decryptTo has returned, and decryptTo returns only
                // once doFinal has checked the tag.
                Result.success(applyFrom(temp))
            } catch (e: Throwable) {
                Log.w(TAG, "Импорт не удался", e)
                Result.failure(e)
            } finally {
                temp.delete()
            }
        }

    /** Расшифровывает входной поток в [target]. GCM молча не пропустит подмену. */
    private fun decryptTo(input: InputStream, target: File, password: CharArray) {
        val header = ByteArray(MAGIC.size)
        // A stream shorter than the 8-byte magic, or one with different bytes, is reported as
        // NotGarageFile; a header cut off inside the salt or IV is reported as Damaged.
        if (!input.readFully(header) || !header.contentEquals(MAGIC)) {
            throw Failure.NotGarageFile
        }
        val salt = ByteArray(SALT_LEN)
        val iv = ByteArray(IV_LEN)
        if (!input.readFully(salt) || !input.readFully(iv)) throw Failure.Damaged

        // A wrong password still builds a working cipher with a different key; the mismatch only
        // surfaces when doFinal checks the tag.
        val cipher = Cipher.getInstance(TRANSFORM).apply {
            init(Cipher.DECRYPT_MODE, deriveKey(password, salt), GCMParameterSpec(TAG_BITS, iv))
        }
        try {
            target.outputStream().use { out ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read <= 0) break
                    // update may return null, which ?.let skips.
                    cipher.update(buffer, 0, read)?.let(out::write)
                }
                // doFinal checks the tag, the final 16 bytes of the stream, against all the
                // ciphertext read before it.
                cipher.doFinal()?.let(out::write)
            }
        } catch (_: AEADBadTagException) {
            // теги не сошлись: или пароль не тот, или в файле подмена — что не так, знать нам не нужно
            target.delete()
            throw Failure.WrongPassword
        } catch (_: BadPaddingException) {
            target.delete()
            throw Failure.WrongPassword
        }
    }

    /**
     * Every image body is held in memory, keyed by base file name, so a later entry with the same
     * base name replaces an earlier one. Entries that are neither the JSON nor under images/ are
     * skipped.
     */
    private suspend fun applyFrom(zipFile: File): Stats {
        var json: JSONObject? = null
        val blobs = mutableMapOf<String, ByteArray>()

        ZipInputStream(zipFile.inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val name = entry.name
                when {
                    name == ENTRY_JSON -> json = JSONObject(zip.readBytes().toString(Charsets.UTF_8))
                    // A bare "images/" entry has an empty base name and is ignored;
                    // "images/a/b.jpg" is stored under "b.jpg".
                    name.startsWith(ENTRY_IMAGES) ->
                        name.substringAfterLast('/').takeIf { it.isNotEmpty() }
                            ?.let { blobs[it] = zip.readBytes() }
                }
                zip.closeEntry()
            }
        }

        // A missing JSON entry or a newer format is rejected here, before wipe, so the current
        // garage stays intact. A missing "format" counts as 0.
        val data = json ?: throw Failure.Damaged
        if (data.optInt("format", 0) > FORMAT_VERSION) {
            throw Failure.Io("Копия сделана более новой версией приложения")
        }

        // с этого момента отступать некуда — файл расшифрован и разобран
        dao.wipe()

        // A missing array is treated as empty, which restores zero rows of that kind.
        val cars = data.optJSONArray("cars") ?: JSONArray()
        for (i in 0 until cars.length()) {
            val o = cars.getJSONObject(i)
            // getString("id") throws if the id is absent. Other fields fall back to defaults, for
            // example yearlyKm 15000 and createdAt set to the current time.
            dao.put(Car(
                id = o.getString("id"), name = o.optString("name", "Машина"),
                make = o.str("make"), model = o.str("model"),
                year = o.num("year")?.toInt(), plate = o.str("plate"), vin = o.str("vin"),
                photo = o.str("photo"), yearlyKm = o.optInt("yearlyKm", 15000),
                note = o.str("note"), archivedAt = o.num("archivedAt"),
                createdAt = o.optLong("createdAt", System.currentTimeMillis())
            ))
        }
        val odo = data.optJSONArray("odometer") ?: JSONArray()
        for (i in 0 until odo.length()) {
            val o = odo.getJSONObject(i)
            // km defaults to 0 when absent.
            dao.put(Odometer(id = o.getString("id"), carId = o.getString("carId"),
                date = o.getString("date"), km = o.optInt("km"),
                note = o.str("note"), recordId = o.str("recordId")))
        }
        val records = data.optJSONArray("records") ?: JSONArray()
        for (i in 0 until records.length()) {
            val o = records.getJSONObject(i)
            dao.put(Record(id = o.getString("id"), carId = o.getString("carId"),
                date = o.getString("date"), km = o.optInt("km"),
                kind = o.str("kind"), title = o.optString("title", "Работа"),
                parts = o.str("parts"), service = o.str("service"),
                serviceContact = o.str("serviceContact"), cost = o.num("cost"),
                note = o.str("note"), planId = o.str("planId"),
                createdAt = o.optLong("createdAt", System.currentTimeMillis())))
        }
        val plans = data.optJSONArray("plans") ?: JSONArray()
        for (i in 0 until plans.length()) {
            val o = plans.getJSONObject(i)
            // Absent leadDays and leadKm fall back to 14 and 500; absent due and repeat values
            // stay null.
            dao.put(Plan(id = o.getString("id"), carId = o.getString("carId"),
                kind = o.str("kind"), title = o.optString("title", "Работа"),
                dueDate = o.str("dueDate"), dueKm = o.num("dueKm")?.toInt(),
                leadDays = o.optInt("leadDays", 14), leadKm = o.optInt("leadKm", 500),
                repeatDays = o.num("repeatDays")?.toInt(),
                repeatKm = o.num("repeatKm")?.toInt(), note = o.str("note"),
                doneAt = o.str("doneAt"), recordId = o.str("recordId"),
                createdAt = o.optLong("createdAt", System.currentTimeMillis())))
        }
        val docs = data.optJSONArray("documents") ?: JSONArray()
        for (i in 0 until docs.length()) {
            val o = docs.getJSONObject(i)
            // Unlike odometer, records and plans, a document's carId is read with str, so it may
            // be null.
            dao.put(Document(id = o.getString("id"), carId = o.str("carId"),
                kind = o.optString("kind", "other"), title = o.optString("title", "Документ"),
                number = o.str("number"), issuedAt = o.str("issuedAt"),
                expiresAt = o.str("expiresAt"), note = o.str("note"),
                leadDays = o.optInt("leadDays", 30),
                createdAt = o.optLong("createdAt", System.currentTimeMillis())))
        }
        val docFiles = data.optJSONArray("files") ?: JSONArray()
        var photoCount = 0
        for (i in 0 until docFiles.length()) {
            val o = docFiles.getJSONObject(i)
            val name = o.getString("file")
            // запись без тела в архиве пропускается
            val body = blobs[name] ?: continue
            photos.restore(name, body)
            dao.put(DocumentFile(id = o.getString("id"), documentId = o.getString("documentId"),
                file = name, addedAt = o.optLong("addedAt", System.currentTimeMillis())))
            photoCount++
        }
        // фото машин тоже несут своё имя; битая ссылка тут не даёт рухнуть
        for (i in 0 until cars.length()) {
            // The car row keeps its photo name even when no body was found; only the restore is
            // skipped.
            val name = cars.getJSONObject(i).str("photo") ?: continue
            val body = blobs[name] ?: continue
            photos.restore(name, body)
            photoCount++
        }

        // удаляем фото, на которые больше ничто не ссылается
        val referenced = dao.allFilesNow().map { it.file } +
            dao.allCars().first().mapNotNull { it.photo }
        photos.sweep(referenced.toSet())

        // cars, records, plans and documents are JSON array lengths. photos counts document files
        // and car photos restored. bytes here is the decrypted zip size, whereas export reports
        // the encrypted file size.
        return Stats(
            cars = cars.length(),
            records = records.length(),
            plans = plans.length(),
            documents = docs.length(),
            photos = photoCount,
            bytes = zipFile.length()
        )
    }

    /**
     * Collects the names of document files and car photos; writeTo packs only photos whose names
     * are in this set.
     */
    private suspend fun usedPhotoNames(): Set<String> {
        val names = dao.allFilesNow().map { it.file }
        return (names + dao.allCars().first().mapNotNull { it.photo }).toSet()
    }

    /**
     * The same password with the same salt gives the same 32-byte key, which is how decryptTo
     * reproduces the key export used.
     */
    private fun deriveKey(password: CharArray, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(password, salt, ITERATIONS, KEY_BITS)
        val raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return SecretKeySpec(raw, "AES")
    }

    /**
     * Every count defaults to 0, so export can fill in fields step by step with copy.
     */
    data class Stats(
        val cars: Int = 0,
        val records: Int = 0,
        val plans: Int = 0,
        val documents: Int = 0,
        val photos: Int = 0,
        val bytes: Long = 0
    )

    /**
     * The three objects are single shared instances; Io carries its own message. Every message is
     * meant to be shown to the user.
     */
    sealed class Failure(message: String) : Exception(message) {
        object NotGarageFile : Failure("Это не файл резервной копии «Гаража»")
        object WrongPassword : Failure("Неверный пароль")
        object Damaged : Failure("Файл повреждён")
        class Io(cause: String) : Failure(cause)
    }

    /**
     * Export and import share these values; changing any of the crypto ones makes existing backups
     * fail as NotGarageFile or WrongPassword.
     */
    private companion object {
        const val TAG = "Backup"
        const val FORMAT_VERSION = 1
        const val ENTRY_JSON = "garage.json"
        const val ENTRY_IMAGES = "images/"
        /**
         * Its 8-byte length sets how many header bytes decryptTo reads.
         */
        val MAGIC = "GARAGE01".toByteArray(Charsets.US_ASCII)
        const val SALT_LEN = 16
        const val IV_LEN = 12
        const val TAG_BITS = 128
        const val KEY_BITS = 256
        /**
         * A different count derives a different key from the same password and salt, so older
         * files would fail with WrongPassword.
         */
        const val ITERATIONS = 210_000
        const val TRANSFORM = "AES/GCM/NoPadding"
    }
}

/** Reads exactly `buffer.size` bytes; false if the stream ended early. */
internal fun InputStream.readFully(buffer: ByteArray): Boolean {
    // read may return fewer bytes than asked for, so this loops. For example, a 12-byte IV
    // arriving as 5 and then 7 bytes still returns true.
    var offset = 0
    while (offset < buffer.size) {
        val read = this.read(buffer, offset, buffer.size - offset)
        // A read of 0 leaves offset unchanged and tries again; only end of stream ends early.
        if (read < 0) return false
        offset += read
    }
    return true
}

/**
 * Absent keys, JSON null and empty strings all become null; any other non-null value comes back
 * through optString as text.
 */
internal fun JSONObject.str(key: String): String? =
    if (isNull(key)) null else optString(key).ifEmpty { null }

/**
 * Absent keys or JSON null give null. A value optLong cannot turn into a number gives 0, so "12"
 * becomes 12 but "abc" becomes 0.
 */
internal fun JSONObject.num(key: String): Long? =
    if (isNull(key)) null else optLong(key)

/** Builds a JSONObject from key/value pairs, skipping the ones whose value is null. */
internal fun obj(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().apply { pairs.forEach { (key, value) -> if (value != null) put(key, value) } }
