/*
 * Maps a Document onto the ten columns of documents, binding each placeholder by its position in
 * the column list. carId may be null, in which case the row is stored with a NULL carId.
 */
package ru.veltalix.garage.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class DocumentInsertAdapter : EntityInsertAdapter<Document>() {
  /**
   * No conflict clause, unlike the document_files insert, so a constraint clash aborts the insert
   * rather than replacing the row.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `documents` (`id`,`carId`,`kind`,`title`,`number`,`issuedAt`,`expiresAt`,`note`,`leadDays`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Document) {
    statement.bindText(1, entity.id)
    val _tmpCarId: String? = entity.carId
    if (_tmpCarId == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpCarId)
    }
    statement.bindText(3, entity.kind)
    statement.bindText(4, entity.title)
    val _tmpNumber: String? = entity.number
    if (_tmpNumber == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpNumber)
    }
    // issuedAt and expiresAt are stored as text, not numbers, and are bound as NULL when unset.
    val _tmpIssuedAt: String? = entity.issuedAt
    if (_tmpIssuedAt == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpIssuedAt)
    }
    val _tmpExpiresAt: String? = entity.expiresAt
    if (_tmpExpiresAt == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpExpiresAt)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpNote)
    }
    statement.bindLong(9, entity.leadDays.toLong())
    statement.bindLong(10, entity.createdAt)
  }
}
