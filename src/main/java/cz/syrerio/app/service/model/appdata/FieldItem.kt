/*
 * Holds one field item record, with Gson filling each property from the JSON key in its
 * annotation.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FieldItem(
        @SerializedName("id") val id: Int,
        @SerializedName("fieldId") val fieldId: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("order") val order: Int
) : Serializable
