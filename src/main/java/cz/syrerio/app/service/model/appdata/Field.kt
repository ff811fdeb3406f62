/*
 * Holds one field record decoded by Gson from the JSON keys named in its SerializedName
 * annotations.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only name is typed nullable; order is stored as given and nothing here sorts by it.
 */
data class Field(
        @SerializedName("id") val id: Int,
        @SerializedName("sectionId") val sectionId: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("type") val type: String,
        @SerializedName("required") val required: Boolean,
        @SerializedName("order") val order: Int
) : Serializable
