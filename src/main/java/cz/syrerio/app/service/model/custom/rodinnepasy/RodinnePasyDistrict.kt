/*
 * Gson-mapped district with an id and optional name, listed inside regions.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName

data class RodinnePasyDistrict(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String?
)
