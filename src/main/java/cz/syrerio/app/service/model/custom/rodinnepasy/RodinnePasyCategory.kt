/*
 * Gson-mapped category with an id and an optional name.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName

data class RodinnePasyCategory(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String?
)
