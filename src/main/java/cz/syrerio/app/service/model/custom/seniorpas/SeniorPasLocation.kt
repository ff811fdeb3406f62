/*
 * Gson-mapped pair of nullable float lat and lon values, Serializable like SeniorPasIZS.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SeniorPasLocation(
        @SerializedName("lat")
        val lat: Float?,

        @SerializedName("lon")
        val lon: Float?
) : Serializable
