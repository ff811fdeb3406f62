/*
 * Pairs a numeric region ID with its name for notifications.
 */
package cz.syrerio.app.service.model

data class NotificationRegion(
    val region: Int,
    val regionName: String
)
