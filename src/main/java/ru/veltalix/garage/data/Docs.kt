/*
 * Fixed catalogue of document kinds with lookup by key; titleOf falls back to the caller's text
 * for a null or unknown key.
 */
package ru.veltalix.garage.data

object Docs {
    /**
     * termMonths is null for STS and PTS, which have no expiry, and for "other", which has an
     * expiry but no default term.
     */
    val ALL = listOf(
        DocKind("osago", "Полис ОСАГО", true, 12),
        DocKind("kasko", "Полис каско", true, 12),
        DocKind("diagnostic", "Диагностическая карта", true, 12),
        DocKind("sts", "СТС", true, hasExpiry = false),
        DocKind("pts", "ПТС", true, hasExpiry = false),
        DocKind("license", "Водительское удостоверение", false, 120),
        DocKind("medical", "Медицинская справка", false, 12),
        DocKind("other", "Другой документ", true),
    )

    /**
     * associateBy would keep the last entry for a duplicate key; the keys listed here are
     * distinct.
     */
    private val byKey = ALL.associateBy { it.key }

    fun of(key: String?): DocKind? = key?.let(byKey::get)

    fun titleOf(key: String?, fallback: String): String = of(key)?.title ?: fallback
}
