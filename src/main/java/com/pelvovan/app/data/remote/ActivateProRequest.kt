/*
 * Request body for the activation call, pairing a key with the device identifier.
 */
package com.pelvovan.app.data.remote

data class ActivateProRequest(
    val key: String,
    val deviceId: String
)
