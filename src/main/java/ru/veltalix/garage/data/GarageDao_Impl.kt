/*
 * Maps the garage entities (cars, odometer entries, records, plans, documents, document files and
 * reminder marks) between SQLite rows and Kotlin objects for GarageDao, all through the single
 * RoomDatabase passed in. Writes go through insert or upsert adapters or prepared DELETE
 * statements, each run by performSuspending on a writable connection inside its own transaction.
 * The operations complete, save, removeRecord and wipe instead run the interface's own default
 * bodies inside one transaction. Reads come in two shapes: Flow methods built with createFlow,
 * which rerun their query whenever a named table changes, and suspend methods that run once on a
 * read-only connection. Every read prepares a statement, looks up column indexes by name, steps
 * through the rows building one entity per row, and closes the statement in finally.
 */
package ru.veltalix.garage.data

import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * One instance serves one RoomDatabase. The adapter fields are built once in the constructor and
 * reused by every write, and each method borrows a connection from db only for the length of its
 * block. The Suppress annotation silences unchecked-cast, redundant-projection and deprecation
 * warnings for the whole class.
 */
@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION", "DEPRECATION")
public class GarageDao_Impl(
  private val db: RoomDatabase,
) : GarageDao {
  /**
   * Plain insert with no update fallback, used by put(file). What happens when a DocumentFile with
   * an existing key is put therefore depends on the conflict rule inside
   * DocumentFileInsertAdapter, not on this class.
   */
  private val insertAdapterOfDocumentFile: EntityInsertAdapter<DocumentFile> = DocumentFileInsertAdapter()

  /**
   * Insert-only adapter used by claim, which needs the inserted row's id back rather than the Unit
   * that an upsert gives.
   */
  private val insertAdapterOfReminderMark: EntityInsertAdapter<ReminderMark> = ReminderMarkInsertAdapter()

  /**
   * An upsert first tries the insert adapter. When that fails on a primary-key or unique conflict,
   * it runs the update adapter with the same object, so put(car) both creates new cars and
   * overwrites existing ones with every column of the passed Car.
   */
  private val upsertAdapterOfCar: EntityUpsertAdapter<Car> = EntityUpsertAdapter<Car>(CarInsertAdapter(), CarUpdateAdapter())

  /**
   * Same insert-then-update pairing for odometer entries, used by put(entry).
   */
  private val upsertAdapterOfOdometer: EntityUpsertAdapter<Odometer> =
      EntityUpsertAdapter<Odometer>(OdometerInsertAdapter(), OdometerUpdateAdapter())

  /**
   * Insert-then-update pairing for records, used by put(record).
   */
  private val upsertAdapterOfRecord: EntityUpsertAdapter<Record> = EntityUpsertAdapter<Record>(RecordInsertAdapter(), RecordUpdateAdapter())

  /**
   * Insert-then-update pairing for plans, used by put(plan).
   */
  private val upsertAdapterOfPlan: EntityUpsertAdapter<Plan> = EntityUpsertAdapter<Plan>(PlanInsertAdapter(), PlanUpdateAdapter())

  /**
   * Insert-then-update pairing for documents, used by put(document), whether or not the document
   * has a carId.
   */
  private val upsertAdapterOfDocument: EntityUpsertAdapter<Document> =
      EntityUpsertAdapter<Document>(DocumentInsertAdapter(), DocumentUpdateAdapter())

  /**
   * Arguments false and true open a writable connection and wrap the insert in a transaction, so a
   * failed insert leaves no partial row. Observers of document_files, such as files(documentId),
   * rerun after the write.
   */
  public override suspend fun put(file: DocumentFile): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfDocumentFile.insert(_connection, file)
  }

  /**
   * Returns the rowid SQLite gives the newly inserted reminder mark, as a Long.
   */
  public override suspend fun claim(mark: ReminderMark): Long = performSuspending(db, false, true) { _connection ->
    insertAdapterOfReminderMark.insertAndReturnId(_connection, mark)
  }

  /**
   * Wraps GarageDao's default body of complete in one transaction. Everything it writes for plan,
   * record and the optional next plan commits together, or rolls back together if any step throws.
   * A null next is handed through unchanged for the default body to handle.
   */
  public override suspend fun complete(
    plan: Plan,
    record: Record,
    next: Plan?,
  ): Unit = performInTransactionSuspending(db) {
    // The super@GarageDao_Impl qualifier selects the interface's default method. Calling complete
    // without it would call this override again and recurse without end.
    super@GarageDao_Impl.complete(plan, record, next)
  }

  /**
   * The default save body runs inside a single transaction, so its reads and writes see one
   * consistent state and land together or not at all.
   */
  public override suspend fun save(record: Record): Unit = performInTransactionSuspending(db) {
    // Qualified super call to the interface default, for the same reason as in complete; an
    // unqualified save(record) call would re-enter this override.
    super@GarageDao_Impl.save(record)
  }

  /**
   * The default removeRecord runs in one transaction, so if it throws part way, none of its
   * deletions stay applied.
   */
  public override suspend fun removeRecord(id: String): Unit = performInTransactionSuspending(db) {
    super@GarageDao_Impl.removeRecord(id)
  }

  /**
   * Runs the default wipe in one transaction. A failure part way leaves every table as it was,
   * instead of half cleared, which calling the separate clear methods one by one cannot promise.
   */
  public override suspend fun wipe(): Unit = performInTransactionSuspending(db) {
    super@GarageDao_Impl.wipe()
  }

  /**
   * Each put overload below upserts on a writable connection in its own transaction. Calling put
   * twice with the same id keeps a single row holding the values from the second call.
   */
  public override suspend fun put(car: Car): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfCar.upsert(_connection, car)
  }

  /**
   * The recordId column written here is the one deleteOdometerOfRecord later matches on.
   */
  public override suspend fun put(entry: Odometer): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfOdometer.upsert(_connection, entry)
  }

  /**
   * Upserts the records row only; this statement writes no odometer or plan rows.
   */
  public override suspend fun put(record: Record): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfRecord.upsert(_connection, record)
  }

  /**
   * A plan whose doneAt is null is listed by openPlans; upserting the same plan with doneAt set
   * moves it to donePlans for observers of the plans table.
   */
  public override suspend fun put(plan: Plan): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfPlan.upsert(_connection, plan)
  }

  /**
   * A Document with a null carId is stored as is, and documents(carId) later returns it for every
   * car.
   */
  public override suspend fun put(document: Document): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfDocument.upsert(_connection, document)
  }

  /**
   * Emits only cars whose archivedAt is NULL, oldest createdAt first, and emits again after writes
   * to the cars table.
   */
  public override fun cars(): Flow<List<Car>> {
    // Archived cars are filtered out in SQL, so every Car this flow builds has archivedAt null.
    val _sql: String = "SELECT * FROM cars WHERE archivedAt IS NULL ORDER BY createdAt"
    // The false argument runs the query without a transaction. The table array is what createFlow
    // watches, so a query that read another table would also need that table listed here, or it
    // would not refresh when that table changes.
    return createFlow(db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per run rather than assumed from the column order of
        // SELECT *. getColumnIndexOrThrow fails the run at once if a column is missing from the
        // table.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMake: Int = getColumnIndexOrThrow(_stmt, "make")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlate: Int = getColumnIndexOrThrow(_stmt, "plate")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfYearlyKm: Int = getColumnIndexOrThrow(_stmt, "yearlyKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Car> = mutableListOf()
        // step() moves to the next row and returns false after the last one. With no active cars,
        // the loop never runs and an empty list is emitted.
        while (_stmt.step()) {
          val _item: Car
          val _tmpId: String
          // id and name are read with no NULL check, so these columns must never hold NULL for the
          // non-null String fields to be valid.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // Each nullable column is tested with isNull first, so SQL NULL becomes Kotlin null
          // instead of a default value.
          val _tmpMake: String?
          if (_stmt.isNull(_columnIndexOfMake)) {
            _tmpMake = null
          } else {
            _tmpMake = _stmt.getText(_columnIndexOfMake)
          }
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            // The value is read as a 64-bit integer and narrowed with toInt(), which keeps only
            // the low 32 bits. A stored 2024 stays 2024, and so would a stored 4294969320, since
            // 4294969320 minus 4294967296 is 2024.
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlate: String?
          if (_stmt.isNull(_columnIndexOfPlate)) {
            _tmpPlate = null
          } else {
            _tmpPlate = _stmt.getText(_columnIndexOfPlate)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpYearlyKm: Int
          // yearlyKm is not NULL-checked. SQLite reads a NULL integer as 0, so a NULL here would
          // yield a yearlyKm of 0 rather than an error.
          _tmpYearlyKm = _stmt.getLong(_columnIndexOfYearlyKm).toInt()
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpArchivedAt: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Car's arguments are positional, so their order must match Car's parameter order.
          // Adding or reordering a Car field needs the same change here and in allCars, car and
          // carFlow.
          _item =
              Car(_tmpId,_tmpName,_tmpMake,_tmpModel,_tmpYear,_tmpPlate,_tmpVin,_tmpPhoto,_tmpYearlyKm,_tmpNote,_tmpArchivedAt,_tmpCreatedAt)
          _result.add(_item)
        }
        // The list is the lambda's value, so it is what the flow emits for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Includes archived cars. ORDER BY archivedAt IS NOT NULL sorts on a 0 or 1 flag, so active cars
   * (0) come before archived ones (1), and createdAt orders each group. For example, active A at
   * createdAt 5, archived B at 1 and active C at 3 come out as C, A, B.
   */
  public override fun allCars(): Flow<List<Car>> {
    val _sql: String = "SELECT * FROM cars ORDER BY archivedAt IS NOT NULL, createdAt"
    // Watches the same table as cars(), so both lists refresh on the same writes.
    return createFlow(db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMake: Int = getColumnIndexOrThrow(_stmt, "make")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlate: Int = getColumnIndexOrThrow(_stmt, "plate")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfYearlyKm: Int = getColumnIndexOrThrow(_stmt, "yearlyKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Car> = mutableListOf()
        while (_stmt.step()) {
          val _item: Car
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpMake: String?
          if (_stmt.isNull(_columnIndexOfMake)) {
            _tmpMake = null
          } else {
            _tmpMake = _stmt.getText(_columnIndexOfMake)
          }
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpPlate: String?
          if (_stmt.isNull(_columnIndexOfPlate)) {
            _tmpPlate = null
          } else {
            _tmpPlate = _stmt.getText(_columnIndexOfPlate)
          }
          val _tmpVin: String?
          if (_stmt.isNull(_columnIndexOfVin)) {
            _tmpVin = null
          } else {
            _tmpVin = _stmt.getText(_columnIndexOfVin)
          }
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpYearlyKm: Int
          _tmpYearlyKm = _stmt.getLong(_columnIndexOfYearlyKm).toInt()
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpArchivedAt: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            // Unlike in cars(), archivedAt can be non-null here, and that value is what places the
            // car in the archived group.
            _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Car(_tmpId,_tmpName,_tmpMake,_tmpModel,_tmpYear,_tmpPlate,_tmpVin,_tmpPhoto,_tmpYearlyKm,_tmpNote,_tmpArchivedAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup. The true and false arguments open a read-only connection without a
   * transaction, and if no car has that id, the result is null.
   */
  public override suspend fun car(id: String): Car? {
    val _sql: String = "SELECT * FROM cars WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameter indexes start at 1, so index 1 fills the only ? in the SQL.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMake: Int = getColumnIndexOrThrow(_stmt, "make")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlate: Int = getColumnIndexOrThrow(_stmt, "plate")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfYearlyKm: Int = getColumnIndexOrThrow(_stmt, "yearlyKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: Car?
        if (_stmt.step()) {
          // Applies the same column rules as the list readers, inlined: nullable columns are
          // isNull-checked and year and yearlyKm are narrowed with toInt(). Archived cars are
          // returned too, because this SQL has no archivedAt filter.
          _result =
              Car(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfName),if (_stmt.isNull(_columnIndexOfMake)) null else _stmt.getText(_columnIndexOfMake),if (_stmt.isNull(_columnIndexOfModel)) null else _stmt.getText(_columnIndexOfModel),if (_stmt.isNull(_columnIndexOfYear)) null else _stmt.getLong(_columnIndexOfYear).toInt(),if (_stmt.isNull(_columnIndexOfPlate)) null else _stmt.getText(_columnIndexOfPlate),if (_stmt.isNull(_columnIndexOfVin)) null else _stmt.getText(_columnIndexOfVin),if (_stmt.isNull(_columnIndexOfPhoto)) null else _stmt.getText(_columnIndexOfPhoto),_stmt.getLong(_columnIndexOfYearlyKm).toInt(),if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),if (_stmt.isNull(_columnIndexOfArchivedAt)) null else _stmt.getLong(_columnIndexOfArchivedAt),_stmt.getLong(_columnIndexOfCreatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable form of car(id), rerun on every cars write. After deleteCar(id) it emits null, and
   * after an upsert of that id it emits the updated Car.
   */
  public override fun carFlow(id: String): Flow<Car?> {
    val _sql: String = "SELECT * FROM cars WHERE id = ?"
    return createFlow(db, false, arrayOf("cars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is captured by the lambda and bound again on every rerun of the query.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMake: Int = getColumnIndexOrThrow(_stmt, "make")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPlate: Int = getColumnIndexOrThrow(_stmt, "plate")
        val _columnIndexOfVin: Int = getColumnIndexOrThrow(_stmt, "vin")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfYearlyKm: Int = getColumnIndexOrThrow(_stmt, "yearlyKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: Car?
        if (_stmt.step()) {
          _result =
              Car(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfName),if (_stmt.isNull(_columnIndexOfMake)) null else _stmt.getText(_columnIndexOfMake),if (_stmt.isNull(_columnIndexOfModel)) null else _stmt.getText(_columnIndexOfModel),if (_stmt.isNull(_columnIndexOfYear)) null else _stmt.getLong(_columnIndexOfYear).toInt(),if (_stmt.isNull(_columnIndexOfPlate)) null else _stmt.getText(_columnIndexOfPlate),if (_stmt.isNull(_columnIndexOfVin)) null else _stmt.getText(_columnIndexOfVin),if (_stmt.isNull(_columnIndexOfPhoto)) null else _stmt.getText(_columnIndexOfPhoto),_stmt.getLong(_columnIndexOfYearlyKm).toInt(),if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),if (_stmt.isNull(_columnIndexOfArchivedAt)) null else _stmt.getLong(_columnIndexOfArchivedAt),_stmt.getLong(_columnIndexOfCreatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorted newest first by the date text, then by km. Two readings on the same date at 12000 and
   * 12500 km come out with 12500 first. Dates compare as strings, so their stored format decides
   * whether text order matches time order.
   */
  public override fun odometer(carId: String): Flow<List<Odometer>> {
    val _sql: String = "SELECT * FROM odometer WHERE carId = ? ORDER BY date DESC, km DESC"
    // Watches odometer only, so writes to records do not rerun this query even though entries can
    // link to a record through recordId.
    return createFlow(db, false, arrayOf("odometer")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
        val _result: MutableList<Odometer> = mutableListOf()
        while (_stmt.step()) {
          val _item: Odometer
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String
          _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpKm: Int
          // km is narrowed from Long to Int, like the other Int columns, and is read without a
          // NULL check.
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          // A null recordId means the reading is tied to no record. deleteOdometerOfRecord never
          // removes such rows, because NULL never equals a bound value.
          val _tmpRecordId: String?
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
          }
          _item = Odometer(_tmpId,_tmpCarId,_tmpDate,_tmpKm,_tmpNote,_tmpRecordId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and order as odometer(carId), but read once for callers that need a snapshot inside
   * a suspend call. An unknown carId gives an empty list.
   */
  public override suspend fun odometerNow(carId: String): List<Odometer> {
    val _sql: String = "SELECT * FROM odometer WHERE carId = ? ORDER BY date DESC, km DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
        val _result: MutableList<Odometer> = mutableListOf()
        while (_stmt.step()) {
          val _item: Odometer
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String
          _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpRecordId: String?
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
          }
          _item = Odometer(_tmpId,_tmpCarId,_tmpDate,_tmpKm,_tmpNote,_tmpRecordId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ordered by date, then km, then createdAt, all descending, so of two records on the same date
   * and km, the one created later shows first.
   */
  public override fun records(carId: String): Flow<List<Record>> {
    val _sql: String = "SELECT * FROM records WHERE carId = ? ORDER BY date DESC, km DESC, createdAt DESC"
    // Only writes to records rerun this flow.
    return createFlow(db, false, arrayOf("records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfParts: Int = getColumnIndexOrThrow(_stmt, "parts")
        val _columnIndexOfService: Int = getColumnIndexOrThrow(_stmt, "service")
        val _columnIndexOfServiceContact: Int = getColumnIndexOrThrow(_stmt, "serviceContact")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "planId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Record> = mutableListOf()
        while (_stmt.step()) {
          val _item: Record
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String
          _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          // kind is optional on a record, and a record with NULL kind is never returned by
          // lastOfKind.
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpParts: String?
          if (_stmt.isNull(_columnIndexOfParts)) {
            _tmpParts = null
          } else {
            _tmpParts = _stmt.getText(_columnIndexOfParts)
          }
          val _tmpService: String?
          if (_stmt.isNull(_columnIndexOfService)) {
            _tmpService = null
          } else {
            _tmpService = _stmt.getText(_columnIndexOfService)
          }
          val _tmpServiceContact: String?
          if (_stmt.isNull(_columnIndexOfServiceContact)) {
            _tmpServiceContact = null
          } else {
            _tmpServiceContact = _stmt.getText(_columnIndexOfServiceContact)
          }
          // cost stays a Long with no narrowing. NULL maps to null, which stays distinct from a
          // stored 0.
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          // planId may be null; a non-null value is the id of a plan the record refers to.
          val _tmpPlanId: String?
          if (_stmt.isNull(_columnIndexOfPlanId)) {
            _tmpPlanId = null
          } else {
            _tmpPlanId = _stmt.getText(_columnIndexOfPlanId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Positional Record constructor: the argument order must follow Record's parameters. The
          // same list appears in recordsNow, record and lastOfKind.
          _item =
              Record(_tmpId,_tmpCarId,_tmpDate,_tmpKm,_tmpKind,_tmpTitle,_tmpParts,_tmpService,_tmpServiceContact,_tmpCost,_tmpNote,_tmpPlanId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of records(carId) with the same filter and three-key order, run on a read-only
   * connection.
   */
  public override suspend fun recordsNow(carId: String): List<Record> {
    val _sql: String = "SELECT * FROM records WHERE carId = ? ORDER BY date DESC, km DESC, createdAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfParts: Int = getColumnIndexOrThrow(_stmt, "parts")
        val _columnIndexOfService: Int = getColumnIndexOrThrow(_stmt, "service")
        val _columnIndexOfServiceContact: Int = getColumnIndexOrThrow(_stmt, "serviceContact")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "planId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Record> = mutableListOf()
        while (_stmt.step()) {
          val _item: Record
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String
          _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpParts: String?
          if (_stmt.isNull(_columnIndexOfParts)) {
            _tmpParts = null
          } else {
            _tmpParts = _stmt.getText(_columnIndexOfParts)
          }
          val _tmpService: String?
          if (_stmt.isNull(_columnIndexOfService)) {
            _tmpService = null
          } else {
            _tmpService = _stmt.getText(_columnIndexOfService)
          }
          val _tmpServiceContact: String?
          if (_stmt.isNull(_columnIndexOfServiceContact)) {
            _tmpServiceContact = null
          } else {
            _tmpServiceContact = _stmt.getText(_columnIndexOfServiceContact)
          }
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpPlanId: String?
          if (_stmt.isNull(_columnIndexOfPlanId)) {
            _tmpPlanId = null
          } else {
            _tmpPlanId = _stmt.getText(_columnIndexOfPlanId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Record(_tmpId,_tmpCarId,_tmpDate,_tmpKm,_tmpKind,_tmpTitle,_tmpParts,_tmpService,_tmpServiceContact,_tmpCost,_tmpNote,_tmpPlanId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no record has that id; otherwise, the first matching row.
   */
  public override suspend fun record(id: String): Record? {
    val _sql: String = "SELECT * FROM records WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfParts: Int = getColumnIndexOrThrow(_stmt, "parts")
        val _columnIndexOfService: Int = getColumnIndexOrThrow(_stmt, "service")
        val _columnIndexOfServiceContact: Int = getColumnIndexOrThrow(_stmt, "serviceContact")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "planId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: Record?
        if (_stmt.step()) {
          // Inlined mapping with the same NULL handling as the list readers: carId, date, title
          // and createdAt are required, and the other optional fields are isNull-checked.
          _result =
              Record(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfCarId),_stmt.getText(_columnIndexOfDate),_stmt.getLong(_columnIndexOfKm).toInt(),if (_stmt.isNull(_columnIndexOfKind)) null else _stmt.getText(_columnIndexOfKind),_stmt.getText(_columnIndexOfTitle),if (_stmt.isNull(_columnIndexOfParts)) null else _stmt.getText(_columnIndexOfParts),if (_stmt.isNull(_columnIndexOfService)) null else _stmt.getText(_columnIndexOfService),if (_stmt.isNull(_columnIndexOfServiceContact)) null else _stmt.getText(_columnIndexOfServiceContact),if (_stmt.isNull(_columnIndexOfCost)) null else _stmt.getLong(_columnIndexOfCost),if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),if (_stmt.isNull(_columnIndexOfPlanId)) null else _stmt.getText(_columnIndexOfPlanId),_stmt.getLong(_columnIndexOfCreatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest record of one kind for one car, by date then km, or null if there is none.
   * Records with a NULL kind never match, since kind = ? is not true for NULL. When two records
   * share both date and km, the SQL sets no further order, so which one LIMIT 1 keeps is not
   * fixed.
   */
  public override suspend fun lastOfKind(carId: String, kind: String): Record? {
    // trimMargin drops everything up to and including each line's leading '|' and removes the
    // blank first and last lines, leaving the SELECT and the ORDER BY as the SQL text.
    val _sql: String = """
        |SELECT * FROM records WHERE carId = ? AND kind = ?
        |           ORDER BY date DESC, km DESC LIMIT 1
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        // Placeholders are bound in the order they appear in the SQL: index 1 takes carId and
        // index 2 takes kind.
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfParts: Int = getColumnIndexOrThrow(_stmt, "parts")
        val _columnIndexOfService: Int = getColumnIndexOrThrow(_stmt, "service")
        val _columnIndexOfServiceContact: Int = getColumnIndexOrThrow(_stmt, "serviceContact")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPlanId: Int = getColumnIndexOrThrow(_stmt, "planId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: Record?
        if (_stmt.step()) {
          _result =
              Record(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfCarId),_stmt.getText(_columnIndexOfDate),_stmt.getLong(_columnIndexOfKm).toInt(),if (_stmt.isNull(_columnIndexOfKind)) null else _stmt.getText(_columnIndexOfKind),_stmt.getText(_columnIndexOfTitle),if (_stmt.isNull(_columnIndexOfParts)) null else _stmt.getText(_columnIndexOfParts),if (_stmt.isNull(_columnIndexOfService)) null else _stmt.getText(_columnIndexOfService),if (_stmt.isNull(_columnIndexOfServiceContact)) null else _stmt.getText(_columnIndexOfServiceContact),if (_stmt.isNull(_columnIndexOfCost)) null else _stmt.getLong(_columnIndexOfCost),if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),if (_stmt.isNull(_columnIndexOfPlanId)) null else _stmt.getText(_columnIndexOfPlanId),_stmt.getLong(_columnIndexOfCreatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Open plans are those with doneAt NULL, listed oldest createdAt first and refreshed on any
   * plans write.
   */
  public override fun openPlans(carId: String): Flow<List<Plan>> {
    val _sql: String = "SELECT * FROM plans WHERE carId = ? AND doneAt IS NULL ORDER BY createdAt"
    return createFlow(db, false, arrayOf("plans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfDueKm: Int = getColumnIndexOrThrow(_stmt, "dueKm")
        val _columnIndexOfLeadDays: Int = getColumnIndexOrThrow(_stmt, "leadDays")
        val _columnIndexOfLeadKm: Int = getColumnIndexOrThrow(_stmt, "leadKm")
        val _columnIndexOfRepeatDays: Int = getColumnIndexOrThrow(_stmt, "repeatDays")
        val _columnIndexOfRepeatKm: Int = getColumnIndexOrThrow(_stmt, "repeatKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Plan> = mutableListOf()
        while (_stmt.step()) {
          val _item: Plan
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String
          _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDueDate: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmpDueDate = null
          } else {
            _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpDueKm: Int?
          if (_stmt.isNull(_columnIndexOfDueKm)) {
            _tmpDueKm = null
          } else {
            _tmpDueKm = _stmt.getLong(_columnIndexOfDueKm).toInt()
          }
          // leadDays and leadKm are read as non-null Ints with no NULL check, so a NULL in either
          // would come out as 0.
          val _tmpLeadDays: Int
          _tmpLeadDays = _stmt.getLong(_columnIndexOfLeadDays).toInt()
          val _tmpLeadKm: Int
          _tmpLeadKm = _stmt.getLong(_columnIndexOfLeadKm).toInt()
          // The repeat intervals are nullable, and a NULL value stays null here instead of
          // becoming 0.
          val _tmpRepeatDays: Int?
          if (_stmt.isNull(_columnIndexOfRepeatDays)) {
            _tmpRepeatDays = null
          } else {
            _tmpRepeatDays = _stmt.getLong(_columnIndexOfRepeatDays).toInt()
          }
          val _tmpRepeatKm: Int?
          if (_stmt.isNull(_columnIndexOfRepeatKm)) {
            _tmpRepeatKm = null
          } else {
            _tmpRepeatKm = _stmt.getLong(_columnIndexOfRepeatKm).toInt()
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          // Always null for rows from this query because of the doneAt IS NULL filter, but it is
          // read the same way as in donePlans.
          val _tmpDoneAt: String?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getText(_columnIndexOfDoneAt)
          }
          val _tmpRecordId: String?
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Plan(_tmpId,_tmpCarId,_tmpKind,_tmpTitle,_tmpDueDate,_tmpDueKm,_tmpLeadDays,_tmpLeadKm,_tmpRepeatDays,_tmpRepeatKm,_tmpNote,_tmpDoneAt,_tmpRecordId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter as openPlans, but with no ORDER BY, so SQLite may return rows in any order.
   * Callers that need an order must sort the list themselves.
   */
  public override suspend fun openPlansNow(carId: String): List<Plan> {
    val _sql: String = "SELECT * FROM plans WHERE carId = ? AND doneAt IS NULL"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfDueKm: Int = getColumnIndexOrThrow(_stmt, "dueKm")
        val _columnIndexOfLeadDays: Int = getColumnIndexOrThrow(_stmt, "leadDays")
        val _columnIndexOfLeadKm: Int = getColumnIndexOrThrow(_stmt, "leadKm")
        val _columnIndexOfRepeatDays: Int = getColumnIndexOrThrow(_stmt, "repeatDays")
        val _columnIndexOfRepeatKm: Int = getColumnIndexOrThrow(_stmt, "repeatKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Plan> = mutableListOf()
        while (_stmt.step()) {
          val _item: Plan
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String
          _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDueDate: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmpDueDate = null
          } else {
            _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpDueKm: Int?
          if (_stmt.isNull(_columnIndexOfDueKm)) {
            _tmpDueKm = null
          } else {
            _tmpDueKm = _stmt.getLong(_columnIndexOfDueKm).toInt()
          }
          val _tmpLeadDays: Int
          _tmpLeadDays = _stmt.getLong(_columnIndexOfLeadDays).toInt()
          val _tmpLeadKm: Int
          _tmpLeadKm = _stmt.getLong(_columnIndexOfLeadKm).toInt()
          val _tmpRepeatDays: Int?
          if (_stmt.isNull(_columnIndexOfRepeatDays)) {
            _tmpRepeatDays = null
          } else {
            _tmpRepeatDays = _stmt.getLong(_columnIndexOfRepeatDays).toInt()
          }
          val _tmpRepeatKm: Int?
          if (_stmt.isNull(_columnIndexOfRepeatKm)) {
            _tmpRepeatKm = null
          } else {
            _tmpRepeatKm = _stmt.getLong(_columnIndexOfRepeatKm).toInt()
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpDoneAt: String?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getText(_columnIndexOfDoneAt)
          }
          val _tmpRecordId: String?
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Plan(_tmpId,_tmpCarId,_tmpKind,_tmpTitle,_tmpDueDate,_tmpDueKm,_tmpLeadDays,_tmpLeadKm,_tmpRepeatDays,_tmpRepeatKm,_tmpNote,_tmpDoneAt,_tmpRecordId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finished plans, newest doneAt first. doneAt is stored as text, so "newest" here means
   * descending text order of those strings.
   */
  public override fun donePlans(carId: String): Flow<List<Plan>> {
    val _sql: String = "SELECT * FROM plans WHERE carId = ? AND doneAt IS NOT NULL ORDER BY doneAt DESC"
    // Shares the plans table with openPlans, so one write that sets doneAt reruns both flows.
    return createFlow(db, false, arrayOf("plans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfDueKm: Int = getColumnIndexOrThrow(_stmt, "dueKm")
        val _columnIndexOfLeadDays: Int = getColumnIndexOrThrow(_stmt, "leadDays")
        val _columnIndexOfLeadKm: Int = getColumnIndexOrThrow(_stmt, "leadKm")
        val _columnIndexOfRepeatDays: Int = getColumnIndexOrThrow(_stmt, "repeatDays")
        val _columnIndexOfRepeatKm: Int = getColumnIndexOrThrow(_stmt, "repeatKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Plan> = mutableListOf()
        while (_stmt.step()) {
          val _item: Plan
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String
          _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDueDate: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmpDueDate = null
          } else {
            _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpDueKm: Int?
          if (_stmt.isNull(_columnIndexOfDueKm)) {
            _tmpDueKm = null
          } else {
            _tmpDueKm = _stmt.getLong(_columnIndexOfDueKm).toInt()
          }
          val _tmpLeadDays: Int
          _tmpLeadDays = _stmt.getLong(_columnIndexOfLeadDays).toInt()
          val _tmpLeadKm: Int
          _tmpLeadKm = _stmt.getLong(_columnIndexOfLeadKm).toInt()
          val _tmpRepeatDays: Int?
          if (_stmt.isNull(_columnIndexOfRepeatDays)) {
            _tmpRepeatDays = null
          } else {
            _tmpRepeatDays = _stmt.getLong(_columnIndexOfRepeatDays).toInt()
          }
          val _tmpRepeatKm: Int?
          if (_stmt.isNull(_columnIndexOfRepeatKm)) {
            _tmpRepeatKm = null
          } else {
            _tmpRepeatKm = _stmt.getLong(_columnIndexOfRepeatKm).toInt()
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpDoneAt: String?
          if (_stmt.isNull(_columnIndexOfDoneAt)) {
            _tmpDoneAt = null
          } else {
            _tmpDoneAt = _stmt.getText(_columnIndexOfDoneAt)
          }
          val _tmpRecordId: String?
          if (_stmt.isNull(_columnIndexOfRecordId)) {
            _tmpRecordId = null
          } else {
            _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Plan(_tmpId,_tmpCarId,_tmpKind,_tmpTitle,_tmpDueDate,_tmpDueKm,_tmpLeadDays,_tmpLeadKm,_tmpRepeatDays,_tmpRepeatKm,_tmpNote,_tmpDoneAt,_tmpRecordId,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a plan by id regardless of doneAt, so open and finished plans are both found. Returns
   * null when none match.
   */
  public override suspend fun plan(id: String): Plan? {
    val _sql: String = "SELECT * FROM plans WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfDueKm: Int = getColumnIndexOrThrow(_stmt, "dueKm")
        val _columnIndexOfLeadDays: Int = getColumnIndexOrThrow(_stmt, "leadDays")
        val _columnIndexOfLeadKm: Int = getColumnIndexOrThrow(_stmt, "leadKm")
        val _columnIndexOfRepeatDays: Int = getColumnIndexOrThrow(_stmt, "repeatDays")
        val _columnIndexOfRepeatKm: Int = getColumnIndexOrThrow(_stmt, "repeatKm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDoneAt: Int = getColumnIndexOrThrow(_stmt, "doneAt")
        val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: Plan?
        if (_stmt.step()) {
          // Inlined Plan mapping with the same rules as the list readers: leadDays and leadKm are
          // required, and the due, repeat, note, doneAt and recordId values are nullable.
          _result =
              Plan(_stmt.getText(_columnIndexOfId),_stmt.getText(_columnIndexOfCarId),if (_stmt.isNull(_columnIndexOfKind)) null else _stmt.getText(_columnIndexOfKind),_stmt.getText(_columnIndexOfTitle),if (_stmt.isNull(_columnIndexOfDueDate)) null else _stmt.getText(_columnIndexOfDueDate),if (_stmt.isNull(_columnIndexOfDueKm)) null else _stmt.getLong(_columnIndexOfDueKm).toInt(),_stmt.getLong(_columnIndexOfLeadDays).toInt(),_stmt.getLong(_columnIndexOfLeadKm).toInt(),if (_stmt.isNull(_columnIndexOfRepeatDays)) null else _stmt.getLong(_columnIndexOfRepeatDays).toInt(),if (_stmt.isNull(_columnIndexOfRepeatKm)) null else _stmt.getLong(_columnIndexOfRepeatKm).toInt(),if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),if (_stmt.isNull(_columnIndexOfDoneAt)) null else _stmt.getText(_columnIndexOfDoneAt),if (_stmt.isNull(_columnIndexOfRecordId)) null else _stmt.getText(_columnIndexOfRecordId),_stmt.getLong(_columnIndexOfCreatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns this car's documents plus every document with no carId. The ORDER BY uses 0 or 1
   * flags: car documents come before shared ones, within each group documents with an expiry come
   * before undated ones, and then expiresAt sorts ascending as text. So a car document with no
   * expiry comes after every dated car document, but still ahead of any shared document.
   */
  public override fun documents(carId: String): Flow<List<Document>> {
    val _sql: String =
        """
        |SELECT * FROM documents WHERE carId = ? OR carId IS NULL
        |           ORDER BY carId IS NULL, expiresAt IS NULL, expiresAt
        """.trimMargin()
    return createFlow(db, false, arrayOf("documents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single binding fills the only ?; the OR carId IS NULL branch needs no argument.
        _stmt.bindText(_argIndex, carId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfIssuedAt: Int = getColumnIndexOrThrow(_stmt, "issuedAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLeadDays: Int = getColumnIndexOrThrow(_stmt, "leadDays")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Document> = mutableListOf()
        while (_stmt.step()) {
          val _item: Document
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          // carId is nullable for documents, and null marks a document shared across cars.
          val _tmpCarId: String?
          if (_stmt.isNull(_columnIndexOfCarId)) {
            _tmpCarId = null
          } else {
            _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpIssuedAt: String?
          if (_stmt.isNull(_columnIndexOfIssuedAt)) {
            _tmpIssuedAt = null
          } else {
            _tmpIssuedAt = _stmt.getText(_columnIndexOfIssuedAt)
          }
          val _tmpExpiresAt: String?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getText(_columnIndexOfExpiresAt)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          // leadDays is required here, read with no NULL check and narrowed to Int.
          val _tmpLeadDays: Int
          _tmpLeadDays = _stmt.getLong(_columnIndexOfLeadDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Document(_tmpId,_tmpCarId,_tmpKind,_tmpTitle,_tmpNumber,_tmpIssuedAt,_tmpExpiresAt,_tmpNote,_tmpLeadDays,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every document in the table, read once. It uses the same ordering as documents(carId), but
   * carId itself is not a sort key, so documents of different cars are interleaved by their
   * expiry.
   */
  public override suspend fun allDocumentsNow(): List<Document> {
    val _sql: String = "SELECT * FROM documents ORDER BY carId IS NULL, expiresAt IS NULL, expiresAt"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfIssuedAt: Int = getColumnIndexOrThrow(_stmt, "issuedAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLeadDays: Int = getColumnIndexOrThrow(_stmt, "leadDays")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Document> = mutableListOf()
        while (_stmt.step()) {
          val _item: Document
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCarId: String?
          if (_stmt.isNull(_columnIndexOfCarId)) {
            _tmpCarId = null
          } else {
            _tmpCarId = _stmt.getText(_columnIndexOfCarId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpIssuedAt: String?
          if (_stmt.isNull(_columnIndexOfIssuedAt)) {
            _tmpIssuedAt = null
          } else {
            _tmpIssuedAt = _stmt.getText(_columnIndexOfIssuedAt)
          }
          val _tmpExpiresAt: String?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getText(_columnIndexOfExpiresAt)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLeadDays: Int
          _tmpLeadDays = _stmt.getLong(_columnIndexOfLeadDays).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              Document(_tmpId,_tmpCarId,_tmpKind,_tmpTitle,_tmpNumber,_tmpIssuedAt,_tmpExpiresAt,_tmpNote,_tmpLeadDays,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Single document by id, including shared ones with a null carId. Returns null when nothing
   * matches.
   */
  public override suspend fun document(id: String): Document? {
    val _sql: String = "SELECT * FROM documents WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCarId: Int = getColumnIndexOrThrow(_stmt, "carId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfIssuedAt: Int = getColumnIndexOrThrow(_stmt, "issuedAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLeadDays: Int = getColumnIndexOrThrow(_stmt, "leadDays")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: Document?
        if (_stmt.step()) {
          _result =
              Document(_stmt.getText(_columnIndexOfId),if (_stmt.isNull(_columnIndexOfCarId)) null else _stmt.getText(_columnIndexOfCarId),_stmt.getText(_columnIndexOfKind),_stmt.getText(_columnIndexOfTitle),if (_stmt.isNull(_columnIndexOfNumber)) null else _stmt.getText(_columnIndexOfNumber),if (_stmt.isNull(_columnIndexOfIssuedAt)) null else _stmt.getText(_columnIndexOfIssuedAt),if (_stmt.isNull(_columnIndexOfExpiresAt)) null else _stmt.getText(_columnIndexOfExpiresAt),if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),_stmt.getLong(_columnIndexOfLeadDays).toInt(),_stmt.getLong(_columnIndexOfCreatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A document's files, in ascending addedAt order. The flow watches document_files only, so it
   * reruns when files are added or removed.
   */
  public override fun files(documentId: String): Flow<List<DocumentFile>> {
    val _sql: String = "SELECT * FROM document_files WHERE documentId = ? ORDER BY addedAt"
    return createFlow(db, false, arrayOf("document_files")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, documentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfFile: Int = getColumnIndexOrThrow(_stmt, "file")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<DocumentFile> = mutableListOf()
        while (_stmt.step()) {
          val _item: DocumentFile
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpFile: String
          _tmpFile = _stmt.getText(_columnIndexOfFile)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          // All four columns are required, so every one is read without a NULL check.
          _item = DocumentFile(_tmpId,_tmpDocumentId,_tmpFile,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No WHERE and no ORDER BY: every stored file row across all documents, in whatever order SQLite
   * returns them.
   */
  public override suspend fun allFilesNow(): List<DocumentFile> {
    val _sql: String = "SELECT * FROM document_files"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfFile: Int = getColumnIndexOrThrow(_stmt, "file")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<DocumentFile> = mutableListOf()
        while (_stmt.step()) {
          val _item: DocumentFile
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpFile: String
          _tmpFile = _stmt.getText(_columnIndexOfFile)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = DocumentFile(_tmpId,_tmpDocumentId,_tmpFile,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of files(documentId), with the same filter and addedAt order.
   */
  public override suspend fun filesNow(documentId: String): List<DocumentFile> {
    val _sql: String = "SELECT * FROM document_files WHERE documentId = ? ORDER BY addedAt"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, documentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfFile: Int = getColumnIndexOrThrow(_stmt, "file")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<DocumentFile> = mutableListOf()
        while (_stmt.step()) {
          val _item: DocumentFile
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpFile: String
          _tmpFile = _stmt.getText(_columnIndexOfFile)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = DocumentFile(_tmpId,_tmpDocumentId,_tmpFile,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the cars row whose id matches. A missing id changes nothing and raises no error.
   * step() runs the DELETE once, and its Boolean result goes unused because a DELETE yields no
   * rows.
   */
  public override suspend fun deleteCar(id: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cars WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one odometer entry by its own id, in its own write transaction.
   */
  public override suspend fun deleteOdometer(id: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM odometer WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every odometer entry linked to that record, which may be none, one or several. Entries
   * whose recordId is NULL are kept.
   */
  public override suspend fun deleteOdometerOfRecord(recordId: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM odometer WHERE recordId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, recordId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This statement touches only the records table.
   */
  public override suspend fun deleteRecord(id: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM records WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes a plan row whatever its doneAt, so finished plans can be removed as well as open ones.
   */
  public override suspend fun deletePlan(id: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM plans WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the documents row only; this statement issues no delete against document_files.
   */
  public override suspend fun deleteDocument(id: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM documents WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes a single file row by its own id, leaving the other files of the same document in
   * place.
   */
  public override suspend fun deleteFile(id: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM document_files WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes log rows fired strictly before the cutoff. With before = 1000, a row with firedAt 999
   * goes and a row with firedAt 1000 stays. bindLong passes the full 64-bit value with no
   * narrowing.
   */
  public override suspend fun trimReminderLog(before: Long): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM reminder_log WHERE firedAt < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties document_files in its own transaction. Calling several clear methods one after another
   * outside a transaction commits each one separately, so a failure between them leaves only some
   * tables cleared.
   */
  public override suspend fun clearFiles(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM document_files"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * A DELETE with no WHERE removes every document, both car-specific and shared.
   */
  public override suspend fun clearDocuments(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM documents"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes open and finished plans alike.
   */
  public override suspend fun clearPlans(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM plans"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the records table in one statement.
   */
  public override suspend fun clearRecords(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM records"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every odometer entry of every car.
   */
  public override suspend fun clearOdometer(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM odometer"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes archived and active cars alike.
   */
  public override suspend fun clearCars(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cars"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports no type converter classes, since every column here maps straight to String, Long or
   * Int.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
