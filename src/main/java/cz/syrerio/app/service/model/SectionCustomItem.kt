/*
 * Holds the type key for custom section items; only buttons are defined.
 */
package cz.syrerio.app.service.model

class SectionCustomItem {
    companion object {
        // buttons
        const val BUTTON = "button"
    }
}
