/*
 * Gson-mapped region with an id, an optional name and a nullable list of its districts.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName

data class RodinnePasyRegion(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String?,
        @SerializedName("districts") val districts: ArrayList<RodinnePasyDistrict>?
)
