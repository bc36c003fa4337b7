package com.pelvovan.app.data.local

import com.google.gson.reflect.TypeToken

/**
 * This subclass keeps the generic Set<String> type at runtime so Gson can use it.
 */
class DeletedBookIdsType : TypeToken<Set<String>>()
