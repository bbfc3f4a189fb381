/*
 * Saves one DocumentFile row; all four fields are non-null, so bind has no null branches.
 */
package ru.veltalix.garage.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class DocumentFileInsertAdapter : EntityInsertAdapter<DocumentFile>() {
  /**
   * OR REPLACE: a row that clashes on a unique key is deleted and this one is written instead.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `document_files` (`id`,`documentId`,`file`,`addedAt`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: DocumentFile) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.documentId)
    statement.bindText(3, entity.file)
    statement.bindLong(4, entity.addedAt)
  }
}
