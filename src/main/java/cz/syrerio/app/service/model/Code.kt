/*
 * Holds the string constant "dialog-code" as Code.DIALOG for shared use.
 */
package cz.syrerio.app.service.model

class Code {
    companion object {
        const val DIALOG = "dialog-code"
    }
}
