/*
 * Turns stored values into Russian display strings: it parses ISO yyyy-MM-dd dates, formats dates,
 * distances, money and file sizes, and builds counted phrases. The count helpers all go through
 * plural to choose among three noun forms. km and money go through groups for digit grouping with
 * non-breaking spaces. Each formatter that takes a nullable value returns "—" for null.
 */
package ru.veltalix.garage.core

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Даты, числа и единицы по-русски.
 *
 * Даты в данных всегда ISO yyyy-MM-dd, в интерфейсе — по-русски.
 */

private const val NBSP = '\u00A0' // неразрывный — число с единицей не разрывается

private val ISO: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
/**
 * Public so callers can format with the same locale; decimal and formatMonth use it here.
 */
val RU: Locale = Locale("ru")
private val DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("d MMMM yyyy", RU)
private val DAY_MONTH = DateTimeFormatter.ofPattern("d MMMM", RU)
private val NUMERIC = DateTimeFormatter.ofPattern("dd.MM.yyyy", RU)
/**
 * LLLL is the standalone (nominative) month name, e.g. «апрель 2026», while MMMM inside "d MMMM"
 * gives the genitive «12 апреля».
 */
private val MONTH_YEAR = DateTimeFormatter.ofPattern("LLLL yyyy", RU)

fun today(): LocalDate = LocalDate.now(ZoneId.systemDefault())

/**
 * Malformed or non-ISO text yields null instead of throwing, so formatDate(String?) shows "—" for
 * it.
 */
fun String.toDateOrNull(): LocalDate? =
    runCatching { LocalDate.parse(this, ISO) }.getOrNull()

fun LocalDate.iso(): String = format(ISO)

/** «12 апреля» в текущем году, «12 апреля 2026» в остальном. */
fun formatDate(date: LocalDate?): String = when {
    date == null -> "—"
    // Compares only against the current year, so 31 December of last year still gets its year
    // shown.
    date.year == today().year -> date.format(DAY_MONTH)
    else -> date.format(DAY_MONTH_YEAR)
}

fun formatDate(iso: String?): String = formatDate(iso?.toDateOrNull())

/** «12 апреля 2026» — всегда с годом. */
fun formatDateFull(date: LocalDate?): String = date?.format(DAY_MONTH_YEAR) ?: "—"

/** «12.04.2026» */
fun formatDateNumeric(date: LocalDate?): String = date?.format(NUMERIC) ?: "—"

fun formatMonth(date: LocalDate): String =
    date.format(MONTH_YEAR).replaceFirstChar { it.titlecase(RU) }

/** Сколько — «1 день», «3 дня», «7 дней»; «11 дней», «121 день». */
fun plural(count: Int, one: String, few: String, many: String): String {
    // abs makes negative counts pick the same form as positive ones.
    val n = abs(count)
    return when {
        // Teens must be checked before the last digit: 111 gives 11 and "дней", while 121 gives 21
        // and falls through to "день".
        n % 100 in 11..14 -> many
        n % 10 == 1 -> one
        n % 10 in 2..4 -> few
        else -> many
    }
}

fun days(count: Int): String = "$count ${plural(count, "день", "дня", "дней")}"

fun months(count: Int): String = "$count ${plural(count, "месяц", "месяца", "месяцев")}"

fun records(count: Int): String = "$count ${plural(count, "запись", "записи", "записей")}"

fun photos(count: Int): String = "$count ${plural(count, "фотография", "фотографии", "фотографий")}"

/** 48 214 км */
fun km(value: Int?): String =
    if (value == null) "—" else "${groups(value.toLong())}${NBSP}км"

/** +2 003 км / −1 240 км */
fun kmDelta(value: Int): String = "${if (value >= 0) "+" else "−"}${km(abs(value))}"

/** 12 480,50 ₽ — в копейках */
fun money(kopecks: Long?): String {
    if (kopecks == null) return "—"
    // For 1248050 kopecks, rub = 12480 and kop = 50, giving «12 480,50 ₽». 5 kopecks is padded to
    // ",05".
    val rub = kopecks / 100
    val kop = (kopecks % 100).toInt()
    return if (kop == 0) "${groups(rub)}${NBSP}₽"
    else "${groups(rub)},${kop.toString().padStart(2, '0')}${NBSP}₽"
}

/**
 * For 48214 the digits are "48214" (length 5), and a separator goes before index 2 because 5 − 2 =
 * 3, giving «48 214». The sign is added afterwards as U+2212.
 */
private fun groups(value: Long): String {
    val digits = abs(value).toString()
    val sb = StringBuilder()
    digits.forEachIndexed { i, c ->
        if (i > 0 && (digits.length - i) % 3 == 0) sb.append(NBSP)
        sb.append(c)
    }
    return (if (value < 0) "−" else "") + sb
}

/** «сегодня» / «завтра» / «через 21 день» / «просрочено на 3 дня». */
fun relativeDays(target: LocalDate?, from: LocalDate = today()): String {
    if (target == null) return "—"
    // A positive value means target is after from. Both -1 and 2 have their own words, so the
    // "просрочено" branch only sees -2 and below.
    val between = ChronoUnit.DAYS.between(from, target).toInt()
    return when (between) {
        0 -> "сегодня"
        1 -> "завтра"
        2 -> "послезавтра"
        -1 -> "вчера"
        else -> if (between < -1) "просрочено на ${days(-between)}"
        else "через ${days(between)}"
    }
}

/** «2 680 км назад» */
fun kmAgo(delta: Int): String = "${km(delta)} назад"

/** До ближайшего кратного [step], по умолчанию — до десятки. */
fun Double.roundToKm(step: Int = 10): Int = (this / step).roundToInt() * step

/** 9,4 — запятая, как в русской локали. */
fun decimal(value: Double, digits: Int = 1): String = "%.${digits}f".format(RU, value)

/** Размер файла — «512 КБ», «1,5 МБ», «3 КБ». */
fun fileSize(bytes: Long): String = when {
    // Zero or negative sizes produce an empty string, not "—".
    bytes <= 0 -> ""
    bytes < 1024 -> "$bytes Б"
    // Integer division truncates, so 1536 bytes shows «1 КБ». From 1 MiB up, decimal is used, so
    // 1572864 shows «1,5 МБ».
    bytes < 1024 * 1024 -> "${bytes / 1024} КБ"
    else -> "${decimal(bytes / 1024.0 / 1024.0)} МБ"
}

fun documents(count: Int): String = "$count ${plural(count, "документ", "документа", "документов")}"

fun cars(count: Int): String = "$count ${plural(count, "машина", "машины", "машин")}"

fun photosOf(count: Int): String = "$count ${plural(count, "снимок", "снимка", "снимков")}"
