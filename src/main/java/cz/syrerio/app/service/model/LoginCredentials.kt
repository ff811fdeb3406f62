/*
 * Holds an email and password pair, either of which may be null.
 */
package cz.syrerio.app.service.model

data class LoginCredentials(
    val email: String?,
    val password: String?
)
