/*
 * Holds one content element of a section, read from JSON by Gson, and exposes articleId and order
 * through ArticleContent; the private setters mean only deserialization or the class itself can
 * fill the fields.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent
import java.io.Serializable

/**
 * Class model for main content for section element
 */
open class SectionContent : Serializable, ArticleContent{

    @SerializedName("sectionId")
    var sectionId: Int = 0
        private set

    @SerializedName("articleId")
    final override var articleId: Int = 0
        private set

    @SerializedName("id")
    var id: Int = 0
        private set

    @SerializedName("link")
    var link: String? = null
        private set

    @SerializedName("content")
    var content: String? = null
        private set

    /**
     * The class has a no-arg constructor, so this stays true when the JSON omits the key.
     */
    @SerializedName("clickable")
    val clickable: Boolean = true

    /**
     * Likewise stays 100 when the key is absent.
     */
    @SerializedName("width")
    val width: Int = 100

    @SerializedName("order")
    final override var order: Int = 0
        private set


}
