package co.solvaza.library.managers

import com.google.gson.reflect.TypeToken

/**
 * Gson type token that carries the generic type List<String> for deserialization.
 */
class StringListTypeToken : TypeToken<List<String>>()
