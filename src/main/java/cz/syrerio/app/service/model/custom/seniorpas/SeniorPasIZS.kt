/*
 * Gson-mapped record of one place: ids, type, name, postal address, float coordinates, phone and
 * email, all non-null types; Serializable.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SeniorPasIZS(
        @SerializedName("id")
        val id: Int,

        @SerializedName("regionId")
        val regionId: Int,

        @SerializedName("type")
        val type: String,

        @SerializedName("name")
        val name: String,

        @SerializedName("address")
        val address: String,

        @SerializedName("city")
        val city: String,

        @SerializedName("psc")
        val psc: String,

        @SerializedName("lat")
        val lat: Float,

        @SerializedName("lon")
        val lon: Float,

        @SerializedName("phone")
        val phone: String,

        @SerializedName("email")
        val email: String,

        var distance: Float? = null
) : Serializable
