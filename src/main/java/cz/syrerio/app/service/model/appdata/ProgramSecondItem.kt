package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Class model for second item from Program class - representing second level
 */
data class ProgramSecondItem(
    @SerializedName("name") val name: String,
    @SerializedName("content") val content: ArrayList<ProgramDetail>,
    @SerializedName("order") val order: Int
) : Serializable
