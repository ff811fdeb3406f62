/*
 * Holds a notification region's id, region id and name, filled by Gson from the matching JSON
 * keys.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotificationRegion(
        @SerializedName("id") val id: Int,
        @SerializedName("regionId") val regionId: Int,
        @SerializedName("regionName") val regionName: String
) : Serializable
