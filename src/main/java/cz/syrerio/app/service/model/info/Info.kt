/*
 * Gson model of an optional message and name, declared as a subtype of Data and Java-serializable.
 */
package cz.syrerio.app.service.model.info

import com.google.gson.annotations.SerializedName

import cz.syrerio.app.service.model.Data

import java.io.Serializable

data class Info(@SerializedName("message")
                val message: String?,
                @SerializedName("name")
                val name: String?) : Data(), Serializable {
}
