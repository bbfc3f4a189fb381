/*
 * Work holds a fixed catalogue of maintenance kinds, each with a key, a display title, a group and
 * optional mileage and month intervals plus a parts hint. The map and group list below are built
 * from ALL when the object is first used. Object properties initialise top to bottom, so ALL must
 * stay above them, or they would read it before it is set. Lookups go through of, and titleOf adds
 * a text fallback on top of it.
 */
package ru.veltalix.garage.data

/**
 * A curated catalog of common maintenance works with recommended intervals.
 */
object Work {
    /**
     * Arguments left out default to null, so "clutch" has no interval rule and "tires_swap" has
     * only a 6‑month rule. Entries that skip the intervals but have a hint pass it by name as
     * partsHint. A group's position in GROUPS comes from where its first entry appears here, so
     * reordering entries reorders the groups. Keys should stay unique, because byKey keeps only
     * one entry per key.
     */
    val ALL: List<WorkKind> = listOf(
        // ── Engine ─────────────────────────────────────────────────────────────────
        WorkKind("oil_engine", "Масло ДВС и фильтр",
            "Двигатель", 10_000, 12, "Марка, вязкость, объём, артикул фильтра"),
        WorkKind("filter_air", "Воздушный фильтр",
            "Двигатель", 20_000, 24, "Производитель и артикул"),
        WorkKind("filter_fuel", "Топливный фильтр",
            "Двигатель", 30_000, 24, "Производитель и артикул"),
        WorkKind("spark_plugs", "Свечи зажигания",
            "Двигатель", 30_000, 36, "Тип, зазор, количество"),
        WorkKind("timing_belt", "Ремень или цепь ГРМ",
            "Двигатель", 90_000, 72, "Комплект, ролики, помпа"),
        WorkKind("belt_accessory", "Ремень навесного оборудования",
            "Двигатель", 60_000, 48),
        WorkKind("coolant", "Антифриз",
            "Двигатель", 90_000, 60, "Тип и цвет, объём"),
        // ── Transmission ───────────────────────────────────────────────────────────
        WorkKind("oil_at", "Масло АКПП",
            "Трансмиссия", 60_000, 48, "Спецификация, объём, частичная или полная замена"),
        WorkKind("oil_mt", "Масло МКПП",
            "Трансмиссия", 80_000, 60, "Спецификация, объём"),
        WorkKind("oil_diff", "Масло в редукторе или раздатке",
            "Трансмиссия", 80_000, 60),
        WorkKind("clutch", "Сцепление",
            "Трансмиссия"),
        // ── Brakes & chassis ───────────────────────────────────────────────────────
        WorkKind("brake_pads_front", "Передние тормозные колодки",
            "Тормоза и подвеска", 40_000),
        WorkKind("brake_pads_rear", "Задние тормозные колодки",
            "Тормоза и подвеска", 60_000),
        WorkKind("brake_discs", "Тормозные диски",
            "Тормоза и подвеска", 80_000),
        WorkKind("brake_fluid", "Тормозная жидкость",
            "Тормоза и подвеска", 60_000, 24, "DOT, объём"),
        WorkKind("suspension", "Подвеска: стойки, рычаги, сайлентблоки",
            "Тормоза и подвеска"),
        WorkKind("alignment", "Развал-схождение",
            "Тормоза и подвеска", 20_000, 12),
        // ── Tires & wheels ─────────────────────────────────────────────────────────
        WorkKind("tires_swap", "Сезонная смена шин",
            "Колёса", null, 6, "Комплект, размер, остаток протектора"),
        WorkKind("tires_new", "Новые шины",
            "Колёса", null, null, "Модель, размер, дата выпуска"),
        WorkKind("wheel_balance", "Балансировка",
            "Колёса", 15_000, 12),
        // ── Salon & electrics ──────────────────────────────────────────────────────
        WorkKind("filter_cabin", "Салонный фильтр",
            "Салон и электрика", 15_000, 12, "Угольный или обычный, артикул"),
        WorkKind("battery", "Аккумулятор",
            "Салон и электрика", null, 48, "Ёмкость, пусковой ток, дата выпуска"),
        WorkKind("wipers", "Щётки стеклоочистителя",
            "Салон и электрика", null, 12, "Длины, тип крепления"),
        WorkKind("ac_service", "Заправка кондиционера",
            "Салон и электрика", null, 24),
        // ── By regulation ──────────────────────────────────────────────────────────
        WorkKind("service_dealer", "Плановое ТО",
            "Регламент", 15_000, 12, "Номер ТО по регламенту"),
        WorkKind("inspection", "Техосмотр",
            "Регламент", null, 12),
        // ── Other categories without rules ─────────────────────────────────────────
        WorkKind("wash", "Мойка и химчистка",
            "Прочее"),
        WorkKind("fuel", "Заправка",
            "Прочее", partsHint = "Марка топлива, литры"),
        WorkKind("repair", "Ремонт",
            "Прочее", partsHint = "Что менялось, какие детали"),
        WorkKind("other", "Другое",
            "Прочее"),
    )

    /**
     * associateBy keeps the last entry for a repeated key, so a duplicate later in ALL would hide
     * the earlier one in every lookup.
     */
    private val byKey: Map<String, WorkKind> = ALL.associateBy { it.key }

    /** Group names in display order. */
    val GROUPS: List<String> = ALL.map { it.group }.distinct()

    /**
     * Both constants match keys present in ALL, so of(REPAIR) and of(OTHER) return catalogue
     * entries and not null.
     */
    const val REPAIR = "repair"
    const val OTHER = "other"

    /**
     * A null key returns null without touching the map, and so does any key missing from ALL. For
     * example, of("oil_engine") returns the engine-oil entry and of("x") returns null.
     */
    fun of(key: String?): WorkKind? = key?.let { byKey[it] }

    /** Human title for a work key; falls back to [fallback] for unknown keys. */
    fun titleOf(key: String?, fallback: String): String = of(key)?.title ?: fallback
}
