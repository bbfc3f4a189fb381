/*
 * Rewrites every column of the plans row whose id equals the Plan's id. Indexes 1 to 14 follow the
 * same order and null handling as PlanInsertAdapter, and index 15 is the WHERE key. A change to
 * the column list must be made in both SQL strings and both bind methods.
 */
package ru.veltalix.garage.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class PlanUpdateAdapter : EntityDeleteOrUpdateAdapter<Plan>() {
  protected override fun createQuery(): String =
      "UPDATE `plans` SET `id` = ?,`carId` = ?,`kind` = ?,`title` = ?,`dueDate` = ?,`dueKm` = ?,`leadDays` = ?,`leadKm` = ?,`repeatDays` = ?,`repeatKm` = ?,`note` = ?,`doneAt` = ?,`recordId` = ?,`createdAt` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Plan) {
    // id goes to index 1 and again to index 15, so the key is rewritten to itself.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.carId)
    val _tmpKind: String? = entity.kind
    if (_tmpKind == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpKind)
    }
    statement.bindText(4, entity.title)
    val _tmpDueDate: String? = entity.dueDate
    if (_tmpDueDate == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpDueDate)
    }
    val _tmpDueKm: Int? = entity.dueKm
    if (_tmpDueKm == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpDueKm.toLong())
    }
    statement.bindLong(7, entity.leadDays.toLong())
    statement.bindLong(8, entity.leadKm.toLong())
    // Because the UPDATE sets every column, missing repeat or due limits are cleared to NULL in
    // the stored row rather than left as they were.
    val _tmpRepeatDays: Int? = entity.repeatDays
    if (_tmpRepeatDays == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpRepeatDays.toLong())
    }
    val _tmpRepeatKm: Int? = entity.repeatKm
    if (_tmpRepeatKm == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmpRepeatKm.toLong())
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpNote)
    }
    val _tmpDoneAt: String? = entity.doneAt
    if (_tmpDoneAt == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpDoneAt)
    }
    val _tmpRecordId: String? = entity.recordId
    if (_tmpRecordId == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpRecordId)
    }
    statement.bindLong(14, entity.createdAt)
    // If this were left unbound, it would be NULL and the WHERE would match no row.
    statement.bindText(15, entity.id)
  }
}
