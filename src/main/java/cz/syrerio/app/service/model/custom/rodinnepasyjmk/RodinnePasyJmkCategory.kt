/*
 * Category parsed by Gson: a non-null id string and a nullable name.
 */
package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import com.google.gson.annotations.SerializedName

data class RodinnePasyJmkCategory (
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?
)
