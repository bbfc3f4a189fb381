/*
 * Maps a Plan onto the fourteen columns of plans. Due conditions come as a text dueDate and an Int
 * dueKm, each nullable, while leadDays and leadKm are non-null Ints. bind checks every nullable
 * field and writes NULL rather than a default when it is absent.
 */
package ru.veltalix.garage.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class PlanInsertAdapter : EntityInsertAdapter<Plan>() {
  protected override fun createQuery(): String =
      "INSERT INTO `plans` (`id`,`carId`,`kind`,`title`,`dueDate`,`dueKm`,`leadDays`,`leadKm`,`repeatDays`,`repeatKm`,`note`,`doneAt`,`recordId`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Plan) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.carId)
    // kind is nullable here, unlike Document's kind, so it takes a null branch too.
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
    // Nullable Int, widened to Long only when present: null gives NULL, and 60000 gives 60000L.
    val _tmpDueKm: Int? = entity.dueKm
    if (_tmpDueKm == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpDueKm.toLong())
    }
    // Non-null, so a zero is written as 0, not NULL.
    statement.bindLong(7, entity.leadDays.toLong())
    statement.bindLong(8, entity.leadKm.toLong())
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
    // doneAt and recordId are bound as NULL whenever the Plan holds none.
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
  }
}
