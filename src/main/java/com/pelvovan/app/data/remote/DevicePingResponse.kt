/*
 * Ping result that carries the server's view of the device's pro status.
 */
package com.pelvovan.app.data.remote

data class DevicePingResponse(
    val success: Boolean,
    val isPro: Boolean = false
)
