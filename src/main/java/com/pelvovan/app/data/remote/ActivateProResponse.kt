/*
 * Result of an activation call: a success flag plus the server's message.
 */
package com.pelvovan.app.data.remote

data class ActivateProResponse(
    val success: Boolean,
    val message: String
)
