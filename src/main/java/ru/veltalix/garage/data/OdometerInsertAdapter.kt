/*
 * Stores one Odometer reading in the odometer table. bind fills the six placeholders in column
 * order and writes NULL for a missing note or recordId.
 */
package ru.veltalix.garage.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class OdometerInsertAdapter : EntityInsertAdapter<Odometer>() {
  /**
   * No conflict clause, so a constraint clash aborts the insert.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `odometer` (`id`,`carId`,`date`,`km`,`note`,`recordId`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Odometer) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.carId)
    statement.bindText(3, entity.date)
    // km is a non-null Int widened to Long, e.g. 123456 becomes 123456L.
    statement.bindLong(4, entity.km.toLong())
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpNote)
    }
    val _tmpRecordId: String? = entity.recordId
    if (_tmpRecordId == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpRecordId)
    }
  }
}
