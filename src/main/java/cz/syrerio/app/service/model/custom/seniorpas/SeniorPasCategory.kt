package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

/**
 * Discount category; name may be null.
 */
data class SeniorPasCategory(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String?
)
