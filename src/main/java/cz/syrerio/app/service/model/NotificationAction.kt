/*
 * String action kinds for notifications: dialog, section or link.
 */
package cz.syrerio.app.service.model

class NotificationAction {
    companion object {
        const val DIALOG = "dialog"
        const val SECTION = "section"
        const val LINK = "link"
    }
}
