/*
 * Captures List<KindleEmail> as a runtime generic type for Gson deserialization.
 */
package com.pelvovan.app.data.local

import com.google.gson.reflect.TypeToken
import com.pelvovan.app.data.model.KindleEmail

private class KindleEmailsType : TypeToken<List<KindleEmail>>()
