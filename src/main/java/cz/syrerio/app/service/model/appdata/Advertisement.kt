/*
 * Describes one advertisement decoded by Gson, with each property bound to the JSON key named in
 * its SerializedName annotation.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only image, url and duration are typed nullable; the rest are declared non-null.
 */
data class Advertisement(
        @SerializedName("id") val id: Int,
        @SerializedName("image") val image: String?,
        @SerializedName("url") val url: String?,
        @SerializedName("position") val position: String,
        @SerializedName("visibility") val visibility: Boolean,
        @SerializedName("duration") val duration: Int?
) : Serializable
