/*
 * Turns one Car into a row of the cars table. createQuery gives the INSERT text with twelve
 * placeholders, and bind fills them so that index n takes the nth listed column. The two must
 * change together, because a column added to the SQL but not bound, or bound at a shifted index,
 * would land in the wrong column.
 */
package ru.veltalix.garage.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class CarInsertAdapter : EntityInsertAdapter<Car>() {
  /**
   * Plain INSERT with no conflict clause, so SQLite's default ABORT makes any constraint violation
   * fail the statement.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `cars` (`id`,`name`,`make`,`model`,`year`,`plate`,`vin`,`photo`,`yearlyKm`,`note`,`archivedAt`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Car) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    // Each nullable field is read once into a local and bound as NULL when absent, never as an
    // empty string or zero.
    val _tmpMake: String? = entity.make
    if (_tmpMake == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpMake)
    }
    val _tmpModel: String? = entity.model
    if (_tmpModel == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpModel)
    }
    val _tmpYear: Int? = entity.year
    if (_tmpYear == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpYear.toLong())
    }
    val _tmpPlate: String? = entity.plate
    if (_tmpPlate == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpPlate)
    }
    val _tmpVin: String? = entity.vin
    if (_tmpVin == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpVin)
    }
    val _tmpPhoto: String? = entity.photo
    if (_tmpPhoto == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpPhoto)
    }
    // yearlyKm is a non-null Int, bound as a Long.
    statement.bindLong(9, entity.yearlyKm.toLong())
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpNote)
    }
    val _tmpArchivedAt: Long? = entity.archivedAt
    if (_tmpArchivedAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpArchivedAt)
    }
    statement.bindLong(12, entity.createdAt)
  }
}
