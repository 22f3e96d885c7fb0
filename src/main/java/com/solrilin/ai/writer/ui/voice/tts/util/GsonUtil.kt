/*
 * Converts objects to JSON text and back through Gson, creating a new Gson instance on every call.
 */
package com.solrilin.ai.writer.ui.voice.tts.util

import com.google.gson.Gson

object GsonUtil {
    private fun getGson(): Gson {
        return Gson()
    }

    fun toJson(`object`: Any?): String {
        return getGson().toJson(`object`)
    }

    fun <T> toObject(json: String?, tClass: Class<T>?): T {
        return getGson().fromJson(json, tClass)
    }
}
