/*
 * Room access layer for cars, odometer readings, service records, plans, documents with their
 * files, and a reminder log. Most reads come in pairs: a Flow version that Room re-emits whenever
 * the queried table changes, for screens, and a suspend "Now" version that returns one snapshot.
 * Inserts use REPLACE, so writing an entity whose primary key already exists overwrites that row.
 * The default methods wrap several writes in one transaction so callers never see a record without
 * its reading or a plan half completed.
 */
package ru.veltalix.garage.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface GarageDao {
    /**
     * Sorted by name for display; cars() below returns the same rows in no guaranteed order.
     */
    @Query("SELECT * FROM car ORDER BY name") fun allCars(): Flow<List<Car>>

    /** Every car. */
    @Query("SELECT * FROM car")
    fun cars(): Flow<List<Car>>

    /**
     * Null when no car has this id.
     */
    @Query("SELECT * FROM car WHERE id = :id") suspend fun car(id: String): Car?

    @Query("SELECT * FROM car WHERE id = :id") fun carFlow(id: String): Flow<Car?>

    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun put(car: Car)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(entry: Odometer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(record: Record)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(plan: Plan)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(document: Document)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(file: DocumentFile)

    /**
     * Deletes only the car row; this query itself touches no odometer, record, plan or document
     * rows.
     */
    @Query("DELETE FROM car WHERE id = :id") suspend fun deleteCar(id: String)

    @Query("DELETE FROM car") suspend fun clearCars()

    @Query("DELETE FROM odometer") suspend fun clearOdometer()

    @Query("DELETE FROM record") suspend fun clearRecords()

    @Query("DELETE FROM plan") suspend fun clearPlans()

    @Query("DELETE FROM document") suspend fun clearDocuments()

    @Query("DELETE FROM document_file") suspend fun clearFiles()

    /** Empties every table in one transaction. */
    @Transaction
    suspend fun wipe() {
        // Children first, cars last.
        clearFiles()
        clearDocuments()
        clearPlans()
        clearRecords()
        clearOdometer()
        clearCars()
    }

    @Query("DELETE FROM odometer WHERE id = :id") suspend fun deleteOdometer(id: String)

    /**
     * Removes every reading whose fromRecord matches, not just one.
     */
    @Query("DELETE FROM odometer WHERE fromRecord = :recordId")
    suspend fun deleteOdometerOfRecord(recordId: String)

    @Query("DELETE FROM record WHERE id = :id") suspend fun deleteRecord(id: String)

    @Query("DELETE FROM plan WHERE id = :id") suspend fun deletePlan(id: String)

    /**
     * Newest first; two records on the same date put the higher km first.
     */
    @Query("SELECT * FROM record WHERE carId = :carId ORDER BY date DESC, km DESC")
    fun records(carId: String): Flow<List<Record>>

    @Query("SELECT * FROM record WHERE carId = :carId ORDER BY date DESC, km DESC")
    suspend fun recordsNow(carId: String): List<Record>

    /**
     * Plans with mode 0 come first, then all others. Within mode 0, plans with a date precede
     * those without; within the rest, plans with a km precede those without. Ties then sort by
     * date, then km, ascending. Example: a mode-0 plan dated, a mode-0 plan without date and a
     * mode-1 plan at 15000 km come out in that order.
     */
    @Query(
        """SELECT * FROM plan WHERE carId = :carId AND doneDate IS NULL
           ORDER BY
             CASE mode WHEN 0 THEN 0 ELSE 1 END,
             CASE mode
               WHEN 0 THEN CASE WHEN date IS NULL THEN 1 ELSE 0 END
               ELSE CASE WHEN km IS NULL THEN 1 ELSE 0 END
             END,
             date, km"""
    )
    fun openPlans(carId: String): Flow<List<Plan>>

    /**
     * Same filter and ordering as openPlans, read once.
     */
    @Query(
        """SELECT * FROM plan WHERE carId = :carId AND doneDate IS NULL
           ORDER BY
             CASE mode WHEN 0 THEN 0 ELSE 1 END,
             CASE mode
               WHEN 0 THEN CASE WHEN date IS NULL THEN 1 ELSE 0 END
               ELSE CASE WHEN km IS NULL THEN 1 ELSE 0 END
             END,
             date, km"""
    )
    suspend fun openPlansNow(carId: String): List<Plan>



    /**
     * Completed plans, most recently done first.
     */
    @Query(
        "SELECT * FROM plan WHERE carId = :carId AND doneDate IS NOT NULL ORDER BY doneDate DESC"
    )
    fun donePlans(carId: String): Flow<List<Plan>>

    @Query("SELECT * FROM plan WHERE id = :id") suspend fun plan(id: String): Plan?

    @Query("SELECT * FROM record WHERE id = :id") suspend fun record(id: String): Record?

    @Query("SELECT * FROM document WHERE id = :id") suspend fun document(id: String): Document?

    @Query("SELECT * FROM record WHERE carId = :carId AND kind = :kind ORDER BY km DESC LIMIT 1")
    suspend fun lastOfKind(carId: String, kind: String): Record?

    @Query("SELECT * FROM odometer WHERE carId = :carId ORDER BY date DESC, km DESC")
    fun odometer(carId: String): Flow<List<Odometer>>

    /**
     * Newest first; Forecast.mileage re-sorts its input by date and km, so this order does not
     * matter there.
     */
    @Query("SELECT * FROM odometer WHERE carId = :carId ORDER BY date DESC, km DESC")
    suspend fun odometerNow(carId: String): List<Odometer>

    /**
     * The CASE gives 0 to documents linked to a record, so they precede standalone ones; each
     * group is newest first.
     */
    @Query(
        """SELECT * FROM document WHERE carId = :carId
           ORDER BY CASE WHEN recordId IS NULL THEN 1 ELSE 0 END, date DESC"""
    )
    fun documents(carId: String): Flow<List<Document>>

    @Query("SELECT * FROM document")
    suspend fun allDocumentsNow(): List<Document>

    /**
     * Ascending sortOrder, the order the files are shown in.
     */
    @Query("SELECT * FROM document_file WHERE documentId = :documentId ORDER BY sortOrder")
    fun files(documentId: String): Flow<List<DocumentFile>>

    @Query("SELECT * FROM document_file WHERE documentId = :documentId ORDER BY sortOrder")
    suspend fun filesNow(documentId: String): List<DocumentFile>

    @Query("SELECT * FROM document_file")
    suspend fun allFilesNow(): List<DocumentFile>

    /**
     * Deletes the document row only; its document_file rows need deleteFile or clearFiles.
     */
    @Query("DELETE FROM document WHERE id = :id") suspend fun deleteDocument(id: String)

    @Query("DELETE FROM document_file WHERE id = :id") suspend fun deleteFile(id: String)

    /** Inserts [mark] unless a row with the same key already exists. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun claim(mark: ReminderMark): Long?

    @Query("DELETE FROM reminder_log WHERE at < :before")
    suspend fun trimReminderLog(before: Long)

    /**
     * Saves the record with its odometer reading, marks the plan done and stores the next
     * plan, in one transaction.
     */
    @Transaction
    suspend fun complete(plan: Plan, record: Record, next: Plan?) {
        // The record is written first; the reading and the plan written next carry its id.
        put(record)
        put(Odometer(carId = record.carId, date = record.date, km = record.km, recordId = record.id))
        // The plan is closed by copying it with the record's id and the record's date as doneAt.
        put(plan.copy(recordId = record.id, doneAt = record.date))
        // No follow-up plan is stored when next is null.
        if (next != null) put(next)
    }

    /** Saves the record and replaces the odometer reading that belongs to it. */
    @Transaction
    suspend fun save(record: Record) {
        put(record)
        // Readings linked to this record are removed before a fresh one is built from its current
        // date and km.
        deleteOdometerOfRecord(record.id)
        put(Odometer(carId = record.carId, date = record.date, km = record.km, recordId = record.id))
    }

    @Transaction
    suspend fun removeRecord(id: String) {
        // Linked readings go first, then the record, in one transaction.
        deleteOdometerOfRecord(id)
        deleteRecord(id)
    }


}
