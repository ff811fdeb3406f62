/*
 * Gson-mapped district with an integer id and a nullable name.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

data class SeniorPasDistrict (

        @SerializedName("id")
        val id: Int,

        @SerializedName("name")
        val name: String?

)
