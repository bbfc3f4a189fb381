/*
 * Robolectric tests of the repository's bookkeeping rules. JUnit builds a new instance, and so a
 * new Garage with cleared stores, for every test. The tests write cars, records, plans and
 * documents through repo. They check the result through repo's flows and lookups and through the
 * DAO's Now queries, which read the tables directly. Photo files are put on disk with
 * photos.restore so that deletion and sweeping can be checked there.
 */
package ru.veltalix.garage.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepoTest {
    private val g = Garage()
    private val repo = g.repo
    private val dao = g.db.dao()

    @Test fun firstSavedCarBecomesActive() = runBlocking {
        val first = Car(name = "Логан")
        repo.saveCar(first)
        repo.saveCar(Car(name = "Нива"))
        // Only the first car saved takes the active slot. Saving a second car leaves it unchanged.
        assertEquals(first.id, g.prefs.activeCarNow())
        assertEquals(2, repo.cars.first().size)
    }

    @Test fun recordCarriesItsOdometerReading() = runBlocking {
        val car = Car(name = "Логан").also { repo.saveCar(it) }
        val record = Record(carId = car.id, date = "2026-03-01", km = 41_000, title = "Масло")
        repo.saveRecord(record)
        // The copy keeps the record's id, so the new km must replace its reading rather than add
        // one: a single entry of 41,200 tied to the record.
        repo.saveRecord(record.copy(km = 41_200))
        assertEquals(listOf(41_200 to record.id), dao.odometerNow(car.id).map { it.km to it.recordId })
        // A reading that came with a record is not deleted on its own.
        repo.deleteOdometer(dao.odometerNow(car.id).single())
        assertEquals(1, dao.odometerNow(car.id).size)
        // Deleting the record is what takes its reading away with it.
        repo.deleteRecord(record.id)
        assertTrue(dao.odometerNow(car.id).isEmpty())
        assertNull(repo.record(record.id))
    }

    @Test fun completingRepeatingPlanSchedulesNext() = runBlocking {
        val car = Car(name = "Логан").also { repo.saveCar(it) }
        val plan = Plan(carId = car.id, title = "ТО", dueKm = 45_000, repeatKm = 10_000, repeatDays = 365)
        repo.savePlan(plan)
        val record = Record(carId = car.id, date = "2026-05-10", km = 44_500, title = "ТО")
        repo.completePlan(plan, record)
        val done = repo.plan(plan.id)!!
        assertEquals(record.id to "2026-05-10", done.recordId to done.doneAt)
        assertEquals(plan.id, repo.record(record.id)!!.planId)
        val next = dao.openPlansNow(car.id).single()
        // The next plan is counted from the completing record, not from the old due values: 44,500
        // + 10,000 = 54,500 km and 2026-05-10 + 365 days = 2027-05-10.
        assertEquals(54_500 to "2027-05-10", next.dueKm to next.dueDate)
        assertEquals(listOf(plan.id), repo.donePlans(car.id).first().map { it.id })
    }

    @Test fun deletingCarRemovesHistoryAndFiles() = runBlocking {
        val car = Car(name = "Логан", photo = "car.jpg").also { repo.saveCar(it) }
        val other = Car(name = "Нива").also { repo.saveCar(it) }
        g.photos.restore("car.jpg", byteArrayOf(1))
        g.photos.restore("scan.jpg", byteArrayOf(2))
        repo.saveRecord(Record(carId = car.id, date = "2026-01-01", km = 1_000, title = "Шины"))
        repo.savePlan(Plan(carId = car.id, title = "ТО"))
        val doc = Document(carId = car.id, kind = "osago", title = "ОСАГО").also { repo.saveDocument(it) }
        repo.addFile(doc.id, "scan.jpg")
        repo.deleteCar(car)
        // Everything tied to the deleted car must go: records, plans, readings, documents, the
        // car's photo and the document's scan. The active car moves to the remaining one.
        assertTrue(dao.recordsNow(car.id).isEmpty() && dao.openPlansNow(car.id).isEmpty())
        assertTrue(dao.odometerNow(car.id).isEmpty() && dao.allDocumentsNow().isEmpty())
        assertTrue(g.photos.all().isEmpty())
        assertEquals(other.id, g.prefs.activeCarNow())
    }

    @Test fun sweepKeepsOnlyNamedPhotos() = runBlocking {
        repo.saveCar(Car(name = "Логан", photo = "car.jpg"))
        g.photos.restore("car.jpg", byteArrayOf(1))
        g.photos.restore("orphan.jpg", byteArrayOf(2))
        // Only files named by a saved car survive the sweep. orphan.jpg is named by nothing, so it
        // must be gone from disk.
        repo.sweepPhotos()
        assertEquals(listOf("car.jpg"), g.photos.all().map { it.name })
        assertFalse(g.photos.file("orphan.jpg").exists())
    }
}
