package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * Class model for first item from Program class - representing first level
 */
data class ProgramFirstItem(
    @SerializedName("name") val name: String,
    @SerializedName("content") val content: ArrayList<ProgramSecondItem>,
    @SerializedName("date") val date: Date?,
    @SerializedName("order") val order: Int
) : Serializable
