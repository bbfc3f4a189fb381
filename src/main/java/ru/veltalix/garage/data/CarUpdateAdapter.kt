/*
 * Writes every column of an existing cars row from a Car. createQuery's UPDATE sets all twelve
 * columns and matches the row by id, and bind fills the first twelve indexes in the same order as
 * CarInsertAdapter.
 */
package ru.veltalix.garage.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class CarUpdateAdapter : EntityDeleteOrUpdateAdapter<Car>() {
  protected override fun createQuery(): String =
      "UPDATE `cars` SET `id` = ?,`name` = ?,`make` = ?,`model` = ?,`year` = ?,`plate` = ?,`vin` = ?,`photo` = ?,`yearlyKm` = ?,`note` = ?,`archivedAt` = ?,`createdAt` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Car) {
    // id is bound twice, here as a SET value and at index 13 for the WHERE, so the row's id is
    // rewritten to the same value.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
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
    // Non-null Int widened to Long for binding, e.g. 15000 becomes 15000L.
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
    // WHERE key; if no row has this id, the UPDATE changes nothing and raises no error.
    statement.bindText(13, entity.id)
  }
}
