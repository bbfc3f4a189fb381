/*
 * Overwrites all six columns of the odometer row matched by id, binding indexes 1 to 6 as
 * OdometerInsertAdapter does.
 */
package ru.veltalix.garage.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class OdometerUpdateAdapter : EntityDeleteOrUpdateAdapter<Odometer>() {
  protected override fun createQuery(): String =
      "UPDATE `odometer` SET `id` = ?,`carId` = ?,`date` = ?,`km` = ?,`note` = ?,`recordId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Odometer) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.carId)
    statement.bindText(3, entity.date)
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
    // Index 7 is the WHERE key. Because index 1 also holds the id, the id is set to its own value
    // and only the other columns change.
    statement.bindText(7, entity.id)
  }
}
