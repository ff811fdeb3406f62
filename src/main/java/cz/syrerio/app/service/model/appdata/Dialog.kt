/*
 * Holds dialog text and an optional button label, read by Gson from JSON.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable so instances can go through Java object serialization; only buttonText may be null.
 */
data class Dialog(
        @SerializedName("text") val text: String,
        @SerializedName("buttonText") val buttonText: String?
) : Serializable
