/*
 * Logs a ReminderMark in reminder_log as its key and firedAt value.
 */
package ru.veltalix.garage.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class ReminderMarkInsertAdapter : EntityInsertAdapter<ReminderMark>() {
  /**
   * OR IGNORE: if the new row clashes on a unique key, the stored row is kept and this one is
   * dropped.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `reminder_log` (`key`,`firedAt`) VALUES (?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ReminderMark) {
    statement.bindText(1, entity.key)
    statement.bindLong(2, entity.firedAt)
  }
}
