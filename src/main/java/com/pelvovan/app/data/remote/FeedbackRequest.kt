/*
 * Feedback body with a required message; the model and contact may be null.
 */
package com.pelvovan.app.data.remote

data class FeedbackRequest(
    val deviceId: String,
    val deviceModel: String? = null,
    val message: String,
    val contact: String? = null
)
