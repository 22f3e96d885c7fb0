/*
 * Converts java.util.Date for Gson, writing each date as a UTC ISO-style string and reading a
 * string back through parseDate, which tries epoch numbers, then the Traditional Chinese and US
 * default date-time formats, then the ISO pattern. JSON null maps to null in both directions, and
 * text that no format accepts is logged and read as null. The companion factory gives Gson a new
 * adapter only for the raw Date type. The shared DateFormat objects are used only under the
 * instance lock held by parseDate and write.
 */
package co.solvaza.library.managers

import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.logError

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.math.BigDecimal
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ImprovedDateTypeAdapter : TypeAdapter<Date>() {
    private val usDateTimeFormat: DateFormat =
        DateFormat.getDateTimeInstance(
            DateFormat.DEFAULT,
            DateFormat.DEFAULT, Locale.US
        )
    private val chineseDateTimeFormat: DateFormat =
        DateFormat.getDateTimeInstance(
            DateFormat.DEFAULT,
            DateFormat.DEFAULT,
            Locale.TRADITIONAL_CHINESE
        )

    /**
     * The quoted 'Z' is matched as a literal letter, not as an offset, so every value is written
     * and read as UTC.
     */
    private val isoFormat: DateFormat = createFormat()

    // Tries epoch millis first, then the locale formats, then the ISO format
    @Synchronized
    fun parseDate(json: String): Date? {
        try {
            // A dotted value is read as epoch seconds with a fraction, so "1700000000.123" reads as
            // 1700000000123 ms. Any failure here, not just a bad number, falls through to the text
            // formats.
            val millis = if (json.contains('.')) BigDecimal(json).movePointRight(3).toLong() else json.toLong()
            return Date(millis)
        } catch (e: Exception) {
            try {
                return chineseDateTimeFormat.parse(json)
            } catch (e: ParseException) {
                try {
                    return usDateTimeFormat.parse(json)
                } catch (e: ParseException) {
                    try {
                        return isoFormat.parse(json)
                    } catch (e: ParseException) {
                        logError(e)
                    }
                }
            }
            return null
        }
    }

    @Synchronized
    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(isoFormat.format(value))
        }
    }

    /**
     * This method is not synchronized itself, because the format objects are only touched inside
     * parseDate. A JSON number also arrives here, since nextString returns numbers as text.
     */
    override fun read(`in`: JsonReader): Date? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        val date = `in`.nextString()
        return parseDate(date)
    }

    companion object {
        val adapterFactory = object : TypeAdapterFactory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                // Returning null for any other type lets Gson look for another adapter.
                return if (type.rawType == Date::class.java) ImprovedDateTypeAdapter().castTo() else null
            }
        }

        fun createFormat(pattern: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"): DateFormat {
            return SimpleDateFormat(pattern, Locale.US)
                .apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
        }
    }
}
