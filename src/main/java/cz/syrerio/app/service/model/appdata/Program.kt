package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent
import java.io.Serializable
import java.util.ArrayList

/**
 * Class model for program section of application
 */
data class Program(
    @SerializedName("id") val id: Int,
    @SerializedName("sectionId") val sectionId: Int,
    @SerializedName("program") val program: ArrayList<ProgramFirstItem>,
    @SerializedName("order") override val order: Int,
    @SerializedName("articleId") override val articleId: Int
) : Serializable, ArticleContent
