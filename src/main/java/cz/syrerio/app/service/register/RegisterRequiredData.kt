/*
 * Five Boolean flags for registration fields, held in a Serializable value class.
 */
package cz.syrerio.app.service.register

import java.io.Serializable

data class RegisterRequiredData(
    val name: Boolean,
    val phone: Boolean,
    val birthdate: Boolean,
    val address: Boolean,
    val emailAgain: Boolean,
): Serializable
