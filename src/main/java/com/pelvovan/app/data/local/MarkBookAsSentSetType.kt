/*
 * Captures MutableSet<String> as a runtime generic type for Gson deserialization.
 */
package com.pelvovan.app.data.local

import com.google.gson.reflect.TypeToken

private class MarkBookAsSentSetType : TypeToken<MutableSet<String>>()
