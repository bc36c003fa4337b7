/*
 * Captures Set<String> as a runtime generic type for Gson deserialization.
 */
package com.pelvovan.app.data.local

import com.google.gson.reflect.TypeToken

class DeletedBookIdsType : TypeToken<Set<String>>()
