package ru.veltalix.garage.`data`

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GarageDb_Impl : GarageDb() {
  private val _garageDao: Lazy<GarageDao> = lazy {
    GarageDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "3769e7a1a77fa04d7874fa17f8c607bb", "a737655a768ba77f41dc38dda8c7ecac") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cars` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `make` TEXT, `model` TEXT, `year` INTEGER, `plate` TEXT, `vin` TEXT, `photo` TEXT, `yearlyKm` INTEGER NOT NULL, `note` TEXT, `archivedAt` INTEGER, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `odometer` (`id` TEXT NOT NULL, `carId` TEXT NOT NULL, `date` TEXT NOT NULL, `km` INTEGER NOT NULL, `note` TEXT, `recordId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`carId`) REFERENCES `cars`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_odometer_carId_date` ON `odometer` (`carId`, `date`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `records` (`id` TEXT NOT NULL, `carId` TEXT NOT NULL, `date` TEXT NOT NULL, `km` INTEGER NOT NULL, `kind` TEXT, `title` TEXT NOT NULL, `parts` TEXT, `service` TEXT, `serviceContact` TEXT, `cost` INTEGER, `note` TEXT, `planId` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`carId`) REFERENCES `cars`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_records_carId_date` ON `records` (`carId`, `date`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_records_kind` ON `records` (`kind`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `plans` (`id` TEXT NOT NULL, `carId` TEXT NOT NULL, `kind` TEXT, `title` TEXT NOT NULL, `dueDate` TEXT, `dueKm` INTEGER, `leadDays` INTEGER NOT NULL, `leadKm` INTEGER NOT NULL, `repeatDays` INTEGER, `repeatKm` INTEGER, `note` TEXT, `doneAt` TEXT, `recordId` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`carId`) REFERENCES `cars`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_plans_carId` ON `plans` (`carId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_plans_doneAt` ON `plans` (`doneAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`id` TEXT NOT NULL, `carId` TEXT, `kind` TEXT NOT NULL, `title` TEXT NOT NULL, `number` TEXT, `issuedAt` TEXT, `expiresAt` TEXT, `note` TEXT, `leadDays` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`carId`) REFERENCES `cars`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_documents_carId` ON `documents` (`carId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_documents_expiresAt` ON `documents` (`expiresAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `document_files` (`id` TEXT NOT NULL, `documentId` TEXT NOT NULL, `file` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentId`) REFERENCES `documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_document_files_documentId` ON `document_files` (`documentId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reminder_log` (`key` TEXT NOT NULL, `firedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3769e7a1a77fa04d7874fa17f8c607bb')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cars`")
        connection.execSQL("DROP TABLE IF EXISTS `odometer`")
        connection.execSQL("DROP TABLE IF EXISTS `records`")
        connection.execSQL("DROP TABLE IF EXISTS `plans`")
        connection.execSQL("DROP TABLE IF EXISTS `documents`")
        connection.execSQL("DROP TABLE IF EXISTS `document_files`")
        connection.execSQL("DROP TABLE IF EXISTS `reminder_log`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCars: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCars.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("make", TableInfo.Column("make", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("model", TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("plate", TableInfo.Column("plate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("vin", TableInfo.Column("vin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("photo", TableInfo.Column("photo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("yearlyKm", TableInfo.Column("yearlyKm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("archivedAt", TableInfo.Column("archivedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCars.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCars: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCars: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCars: TableInfo = TableInfo("cars", _columnsCars, _foreignKeysCars, _indicesCars)
        val _existingCars: TableInfo = read(connection, "cars")
        if (!_infoCars.equals(_existingCars)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cars(ru.veltalix.garage.data.Car).
              | Expected:
              |${_infoCars}
              | Found:
              |${_existingCars}
              """.trimMargin())
        }
        val _columnsOdometer: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsOdometer.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("carId", TableInfo.Column("carId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("km", TableInfo.Column("km", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOdometer.put("recordId", TableInfo.Column("recordId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOdometer: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysOdometer.add(TableInfo.ForeignKey("cars", "CASCADE", "NO ACTION", listOf("carId"), listOf("id")))
        val _indicesOdometer: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOdometer.add(TableInfo.Index("index_odometer_carId_date", false, listOf("carId", "date"), listOf("ASC", "ASC")))
        val _infoOdometer: TableInfo = TableInfo("odometer", _columnsOdometer, _foreignKeysOdometer, _indicesOdometer)
        val _existingOdometer: TableInfo = read(connection, "odometer")
        if (!_infoOdometer.equals(_existingOdometer)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |odometer(ru.veltalix.garage.data.Odometer).
              | Expected:
              |${_infoOdometer}
              | Found:
              |${_existingOdometer}
              """.trimMargin())
        }
        val _columnsRecords: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecords.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("carId", TableInfo.Column("carId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("km", TableInfo.Column("km", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("kind", TableInfo.Column("kind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("parts", TableInfo.Column("parts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("service", TableInfo.Column("service", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("serviceContact", TableInfo.Column("serviceContact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("cost", TableInfo.Column("cost", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("planId", TableInfo.Column("planId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecords.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysRecords.add(TableInfo.ForeignKey("cars", "CASCADE", "NO ACTION", listOf("carId"), listOf("id")))
        val _indicesRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRecords.add(TableInfo.Index("index_records_carId_date", false, listOf("carId", "date"), listOf("ASC", "ASC")))
        _indicesRecords.add(TableInfo.Index("index_records_kind", false, listOf("kind"), listOf("ASC")))
        val _infoRecords: TableInfo = TableInfo("records", _columnsRecords, _foreignKeysRecords, _indicesRecords)
        val _existingRecords: TableInfo = read(connection, "records")
        if (!_infoRecords.equals(_existingRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |records(ru.veltalix.garage.data.Record).
              | Expected:
              |${_infoRecords}
              | Found:
              |${_existingRecords}
              """.trimMargin())
        }
        val _columnsPlans: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlans.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("carId", TableInfo.Column("carId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("kind", TableInfo.Column("kind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("dueDate", TableInfo.Column("dueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("dueKm", TableInfo.Column("dueKm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("leadDays", TableInfo.Column("leadDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("leadKm", TableInfo.Column("leadKm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("repeatDays", TableInfo.Column("repeatDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("repeatKm", TableInfo.Column("repeatKm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("doneAt", TableInfo.Column("doneAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("recordId", TableInfo.Column("recordId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlans.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlans: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPlans.add(TableInfo.ForeignKey("cars", "CASCADE", "NO ACTION", listOf("carId"), listOf("id")))
        val _indicesPlans: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPlans.add(TableInfo.Index("index_plans_carId", false, listOf("carId"), listOf("ASC")))
        _indicesPlans.add(TableInfo.Index("index_plans_doneAt", false, listOf("doneAt"), listOf("ASC")))
        val _infoPlans: TableInfo = TableInfo("plans", _columnsPlans, _foreignKeysPlans, _indicesPlans)
        val _existingPlans: TableInfo = read(connection, "plans")
        if (!_infoPlans.equals(_existingPlans)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |plans(ru.veltalix.garage.data.Plan).
              | Expected:
              |${_infoPlans}
              | Found:
              |${_existingPlans}
              """.trimMargin())
        }
        val _columnsDocuments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDocuments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("carId", TableInfo.Column("carId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("number", TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("issuedAt", TableInfo.Column("issuedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("expiresAt", TableInfo.Column("expiresAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("leadDays", TableInfo.Column("leadDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDocuments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDocuments.add(TableInfo.ForeignKey("cars", "CASCADE", "NO ACTION", listOf("carId"), listOf("id")))
        val _indicesDocuments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDocuments.add(TableInfo.Index("index_documents_carId", false, listOf("carId"), listOf("ASC")))
        _indicesDocuments.add(TableInfo.Index("index_documents_expiresAt", false, listOf("expiresAt"), listOf("ASC")))
        val _infoDocuments: TableInfo = TableInfo("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments)
        val _existingDocuments: TableInfo = read(connection, "documents")
        if (!_infoDocuments.equals(_existingDocuments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |documents(ru.veltalix.garage.data.Document).
              | Expected:
              |${_infoDocuments}
              | Found:
              |${_existingDocuments}
              """.trimMargin())
        }
        val _columnsDocumentFiles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDocumentFiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentFiles.put("documentId", TableInfo.Column("documentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentFiles.put("file", TableInfo.Column("file", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentFiles.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDocumentFiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDocumentFiles.add(TableInfo.ForeignKey("documents", "CASCADE", "NO ACTION", listOf("documentId"), listOf("id")))
        val _indicesDocumentFiles: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDocumentFiles.add(TableInfo.Index("index_document_files_documentId", false, listOf("documentId"), listOf("ASC")))
        val _infoDocumentFiles: TableInfo = TableInfo("document_files", _columnsDocumentFiles, _foreignKeysDocumentFiles, _indicesDocumentFiles)
        val _existingDocumentFiles: TableInfo = read(connection, "document_files")
        if (!_infoDocumentFiles.equals(_existingDocumentFiles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |document_files(ru.veltalix.garage.data.DocumentFile).
              | Expected:
              |${_infoDocumentFiles}
              | Found:
              |${_existingDocumentFiles}
              """.trimMargin())
        }
        val _columnsReminderLog: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReminderLog.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderLog.put("firedAt", TableInfo.Column("firedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReminderLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReminderLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReminderLog: TableInfo = TableInfo("reminder_log", _columnsReminderLog, _foreignKeysReminderLog, _indicesReminderLog)
        val _existingReminderLog: TableInfo = read(connection, "reminder_log")
        if (!_infoReminderLog.equals(_existingReminderLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reminder_log(ru.veltalix.garage.data.ReminderMark).
              | Expected:
              |${_infoReminderLog}
              | Found:
              |${_existingReminderLog}
              """.trimMargin())
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cars", "odometer", "records", "plans", "documents", "document_files", "reminder_log")
  }

  public override fun clearAllTables(): Unit = super.performClear(true, "cars", "odometer",
      "records", "plans", "documents", "document_files", "reminder_log")

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GarageDao::class, GarageDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
      mutableSetOf<KClass<out AutoMigrationSpec>>()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun dao(): GarageDao = _garageDao.value
}
