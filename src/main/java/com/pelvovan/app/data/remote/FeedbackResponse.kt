/*
 * Result of a feedback call: a success flag with the server's message text.
 */
package com.pelvovan.app.data.remote

data class FeedbackResponse(
    val success: Boolean,
    val message: String
)
