/*
 * Announcement payload whose fields all have defaults, so constructing it with no arguments gives
 * an inactive announcement with an empty message.
 */
package com.pelvovan.app.data.remote

data class AnnouncementResponse(
    val active: Boolean = false,
    val message: String = ""
)
