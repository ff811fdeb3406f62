/*
 * Gson-mapped discount entry; description and value are both nullable, and the class is
 * Serializable.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SeniorPasDiscount(
        @SerializedName("description")
        val description: String?,

        @SerializedName("value")
        val value: Float?
) : Serializable
