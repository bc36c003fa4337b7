/*
 * Device report body in which only deviceId is required; the other fields default to null or
 * false.
 */
package com.pelvovan.app.data.remote

data class DevicePingRequest(
    val deviceId: String,
    val deviceModel: String? = null,
    val appVersion: String? = null,
    val isPro: Boolean = false
)
