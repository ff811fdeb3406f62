/*
 * Keeps distance and duration as raw strings from the JSON, not as parsed numbers.
 */
package cz.syrerio.app.service.model.custom.google

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GoogleMapsDistance(
    @SerializedName("distance")
    val distance: String,
    @SerializedName("duration")
    val duration: String
) : Serializable
