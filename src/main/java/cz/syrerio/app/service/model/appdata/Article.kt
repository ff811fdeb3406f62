/*
 * Models an article tree decoded by Gson from JSON, with each property read from the key in its
 * SerializedName annotation and child articles held in the same type.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Recursive through articles, so the generated equals, hashCode and toString, and Java
 * serialization, all walk the whole subtree; ArrayList and String are Serializable, so nesting
 * needs nothing extra.
 */
data class Article(
        @SerializedName("id") val id: Int,
        @SerializedName("sectionId") val sectionId: Int,
        @SerializedName("articleId") val articleId: Int?,
        @SerializedName("customId") val customId: Int,
        @SerializedName("name") val name: String,
        @SerializedName("type") val type: String,
        @SerializedName("keywords") val keywords: ArrayList<String>,
        @SerializedName("link") val link: String,
        @SerializedName("visibility") val visibility: Boolean,
        @SerializedName("hideImages") val hideImages: Int,
        @SerializedName("externalLink") val externalLink: Boolean,
        @SerializedName("css") val css: String?,
        @SerializedName("code") val code: String?,
        @SerializedName("order") val order: Int,
        @SerializedName("articles") val articles: ArrayList<Article>
) : Serializable
