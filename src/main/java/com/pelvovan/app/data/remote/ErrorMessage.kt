package com.pelvovan.app.data.remote

import com.google.gson.JsonParser
import retrofit2.Response

/**
 * For a non-2xx reply, which Retrofit leaves without a body: the "message" of the JSON error body,
 * else its text; null when there is none.
 */
internal fun Response<*>.errorMessage(): String? {
    val text = errorBody()?.string()?.takeIf { it.isNotBlank() } ?: return null
    return runCatching { JsonParser.parseString(text).asJsonObject["message"].asString }.getOrNull() ?: text
}
