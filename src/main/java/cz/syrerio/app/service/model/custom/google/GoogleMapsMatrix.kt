/*
 * Pairs a driving result and a walking result, each held as a GoogleMapsDistance.
 */
package cz.syrerio.app.service.model.custom.google

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GoogleMapsMatrix(
    @SerializedName("driving")
    val driving: GoogleMapsDistance,
    @SerializedName("walking")
    val walking: GoogleMapsDistance
) : Serializable
