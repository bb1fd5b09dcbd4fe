/*
 * Gives a new Date for the same day at midnight, using the device's default time zone.
 */
package pl.zallatia.android.wapromobile

import java.util.Calendar
import java.util.Date

object SysUtils {
    @JvmStatic
    fun getDateWithoutTime(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time
}
