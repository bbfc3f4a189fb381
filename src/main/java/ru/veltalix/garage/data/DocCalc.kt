/*
 * Classifies a document's expiry against a given day (by default today()) and wraps the result in
 * a DocDue.
 */
package ru.veltalix.garage.data

import java.time.LocalDate

import ru.veltalix.garage.core.today
import ru.veltalix.garage.core.toDateOrNull

object DocCalc {
    private const val SOON_DAYS = 30L

    fun of(document: Document, on: LocalDate = today()): DocDue {
        val expires = document.expiresAt?.toDateOrNull()
        val touchAt = expires?.minusDays(document.leadDays.toLong())
        // Example: expiry Jun 30 with leadDays 14 gives touchAt Jun 16, so Jun 16–30 is NOW, May
        // 17–Jun 15 is SOON, Jul 1 is OVERDUE and earlier is LATER; a null date is always LATER.
        val state = when {
            expires == null -> DueState.LATER
            expires.isBefore(on) -> DueState.OVERDUE
            touchAt != null && !on.isBefore(touchAt) -> DueState.NOW
            touchAt != null && !on.isBefore(touchAt.minusDays(SOON_DAYS)) -> DueState.SOON
            else -> DueState.LATER
        }
        return DocDue(document, expires, state)
    }
}
