/*
 * Runs the garage backup through a file in the cache directory. A car with a photo and one record
 * is exported under a password, then restored after the car is deleted. A wrong password or a file
 * that is not a backup must each fail with its message and leave the garage unchanged.
 */
package ru.veltalix.garage.data

import android.net.Uri
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val g = Garage()
    private val car = Car(name = "Логан", photo = "car.jpg")
    private val file = Uri.fromFile(File(g.context.cacheDir, "garage.backup"))

    private fun fill() = runBlocking {
        g.repo.saveCar(car)
        g.photos.restore("car.jpg", byteArrayOf(7, 7))
        g.repo.saveRecord(Record(carId = car.id, date = "2026-02-02", km = 5_000, title = "Масло"))
    }

    @Test fun exportedCopyRestores() = runBlocking {
        fill()
        // The larger file already there checks that export overwrites it, leaving no old bytes for
        // the import to trip over.
        File(file.path!!).writeBytes(ByteArray(100_000)) // an older, larger copy in its place
        val stats = g.backup.export(file, "пароль".toCharArray()).getOrThrow()
        assertEquals(1 to 1, stats.cars to stats.records)
        g.repo.deleteCar(car)
        // Deleting the car removes its photo as well.
        assertTrue(g.photos.all().isEmpty())
        g.backup.import(file, "пароль".toCharArray()).getOrThrow()
        assertEquals(listOf("Логан"), g.repo.cars.first().map { it.name })
        assertEquals(1, g.db.dao().recordsNow(car.id).size)
        // The photo comes back with its exact bytes.
        assertEquals(listOf<Byte>(7, 7), g.photos.file("car.jpg").readBytes().toList())
    }

    @Test fun wrongPasswordAndForeignFileLeaveGarage() = runBlocking {
        fill()
        g.backup.export(file, "пароль".toCharArray()).getOrThrow()
        // A car added after the export must survive both failed imports.
        g.repo.saveCar(Car(name = "Нива"))
        val wrong = g.backup.import(file, "другой".toCharArray()).exceptionOrNull()
        assertEquals("Неверный пароль", wrong?.message)
        File(file.path!!).writeText("не копия")
        val foreign = g.backup.import(file, "пароль".toCharArray()).exceptionOrNull()
        assertEquals("Это не файл резервной копии «Гаража»", foreign?.message)
        assertEquals(setOf("Логан", "Нива"), g.repo.cars.first().map { it.name }.toSet())
        assertTrue(g.photos.file("car.jpg").exists())
    }
}
