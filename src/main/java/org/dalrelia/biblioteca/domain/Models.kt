/*
 * Helpers that render dates as day-month-year text.
 */
package org.dalrelia.biblioteca.domain

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Turns ISO yyyy-MM-dd input into dd-MM-yyyy; any text that fails to parse is returned unchanged.
 */
fun displayDate(iso: String): String = runCatching {
    LocalDate.parse(iso).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
}.getOrDefault(iso)

/**
 * Treats value as epoch milliseconds in the default time zone. A new formatter is built on each
 * call, so no instance is shared between calls.
 */
fun displayTimestamp(value: Long, withTime: Boolean = false): String =
    SimpleDateFormat(if (withTime) "dd-MM-yyyy HH:mm" else "dd-MM-yyyy", Locale.ROOT).format(Date(value))
