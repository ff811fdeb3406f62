package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Class model for detail program section used in Program class as third level
 */
data class ProgramDetail(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String,
    @SerializedName("authors") val authors: ArrayList<String>,
    @SerializedName("content") val content: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("info") val info: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("textColor") val textColor: String?,
    @SerializedName("order") val order: Int,
    var day: String? = null,
    var room: String? = null,
    var current: Boolean = false
) : Serializable
