/*
 * Date and time helpers built on the system wall clock; dates use the device's current time zone.
 */
package common

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/** The app's one clock: wall time in milliseconds. */
fun currentTimeMillis(): Long = System.currentTimeMillis()

/**
 * Integer division truncates, so 1999 ms gives 1 s.
 */
fun currentTimeSeconds(): Long = currentTimeMillis() / 1000

/** The local date of this instant (ms), as yyyy-MM-dd. */
@OptIn(ExperimentalTime::class)
fun Long.formatDate(): String =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()

/** Today's local date, as yyyy-MM-dd. */
fun todayDate(): String = currentTimeMillis().formatDate()
