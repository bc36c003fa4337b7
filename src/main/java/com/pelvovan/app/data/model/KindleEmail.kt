/*
 * Holds one delivery e-mail address, its display label and whether it is the default.
 */
package com.pelvovan.app.data.model

data class KindleEmail(
    val id: String,
    val email: String,
    val label: String = "Kindle Principal",
    val isDefault: Boolean = false
)
