/*
 * Upload result in which jobId and isQuotaReached are optional, beside the required success flag
 * and message.
 */
package com.pelvovan.app.data.remote

data class SendBookResponse(
    val success: Boolean,
    val message: String,
    val jobId: String? = null,
    val isQuotaReached: Boolean = false
)
