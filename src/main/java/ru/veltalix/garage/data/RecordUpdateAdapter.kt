/*
 * Overwrites all thirteen columns of the records row matched by id. Indexes 1 to 13 are bound as
 * in RecordInsertAdapter, and the id is bound again at index 14 for the WHERE.
 */
package ru.veltalix.garage.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class RecordUpdateAdapter : EntityDeleteOrUpdateAdapter<Record>() {
  protected override fun createQuery(): String =
      "UPDATE `records` SET `id` = ?,`carId` = ?,`date` = ?,`km` = ?,`kind` = ?,`title` = ?,`parts` = ?,`service` = ?,`serviceContact` = ?,`cost` = ?,`note` = ?,`planId` = ?,`createdAt` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Record) {
    // Index 1 sets `id` to the same value that index 14 matches on, so the key stays unchanged.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.carId)
    statement.bindText(3, entity.date)
    statement.bindLong(4, entity.km.toLong())
    val _tmpKind: String? = entity.kind
    if (_tmpKind == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpKind)
    }
    statement.bindText(6, entity.title)
    val _tmpParts: String? = entity.parts
    if (_tmpParts == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpParts)
    }
    val _tmpService: String? = entity.service
    if (_tmpService == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpService)
    }
    val _tmpServiceContact: String? = entity.serviceContact
    if (_tmpServiceContact == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpServiceContact)
    }
    // Because the UPDATE sets every column, a null cost writes NULL over any stored cost.
    val _tmpCost: Long? = entity.cost
    if (_tmpCost == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmpCost)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpNote)
    }
    // The same applies to planId: a null planId on the Record becomes NULL in the row.
    val _tmpPlanId: String? = entity.planId
    if (_tmpPlanId == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpPlanId)
    }
    statement.bindLong(13, entity.createdAt)
    // If no row has this id, the UPDATE changes nothing and reports no error.
    statement.bindText(14, entity.id)
  }
}
