/*
 * Wraps a list of apps together with an admin flag for the current response.
 */
package cz.syrerio.app.service.model.applist

import com.google.gson.annotations.SerializedName
import cz.syrerio.app.service.model.Data
import java.io.Serializable

/**
 * admin has no SerializedName, so Gson matches it by its Kotlin field name.
 */
data class AppList(
        val admin: Boolean,
        @SerializedName("apps")
        val apps: ArrayList<App>
) : Data(), Serializable
