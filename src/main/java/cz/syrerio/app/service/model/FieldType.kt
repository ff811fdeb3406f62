/*
 * Seven string constants naming field kinds: select, text, checkbox, textarea, title, content and
 * number.
 */
package cz.syrerio.app.service.model

class FieldType {
    companion object {
        const val SELECT = "select"
        const val TEXT = "text"
        const val CHECKBOX = "checkbox"
        const val TEXTAREA = "textarea"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val NUMBER = "number"
    }
}
