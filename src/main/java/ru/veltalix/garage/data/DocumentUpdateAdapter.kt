/*
 * Rewrites all ten columns of the documents row whose id matches the Document's id. Indexes 1 to
 * 10 are bound exactly as in DocumentInsertAdapter.
 */
package ru.veltalix.garage.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class DocumentUpdateAdapter : EntityDeleteOrUpdateAdapter<Document>() {
  protected override fun createQuery(): String =
      "UPDATE `documents` SET `id` = ?,`carId` = ?,`kind` = ?,`title` = ?,`number` = ?,`issuedAt` = ?,`expiresAt` = ?,`note` = ?,`leadDays` = ?,`createdAt` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Document) {
    // The id fills both SET `id` (index 1) and the WHERE key (index 11), so the stored key does
    // not change.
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
    // leadDays is a non-null Int widened to Long; createdAt on the next line is already a Long.
    statement.bindLong(9, entity.leadDays.toLong())
    statement.bindLong(10, entity.createdAt)
    // If this were skipped, the unbound parameter would be NULL in SQLite, and `id` = NULL matches
    // no row.
    statement.bindText(11, entity.id)
  }
}
