/*
 * Holds a single login method constant, the string "facebook".
 */
package cz.syrerio.app.service.model

class LoginMethod {
    companion object {
        const val FACEBOOK = "facebook"
    }
}
