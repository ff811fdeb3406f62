/*
 * Describes one app section as read from JSON by Gson, with each property bound to a key of the
 * same spelling through @SerializedName. The primary constructor holds every field, including
 * nested lists of articles, texts, images, videos, fields, field items and programs. Two secondary
 * constructors build sections in code instead, either wrapping a single Article or listing several
 * articles, and fill every field they don't take with null, false, zero or a fresh empty list. The
 * class is Serializable, and only favorites and lockScroll can be reassigned after construction.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Being a data class, equals and hashCode compare all primary-constructor properties, including
 * the contents of every nested list, so two sections differing only in favorites are unequal. Java
 * serialization of a Section also writes the nested Article, Text, Image, Video, Field, FieldItem,
 * Program and Advertisement objects, so it succeeds only if those are Serializable too. The list
 * properties are val, but the ArrayLists themselves stay mutable.
 */
data class Section(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("visibility")
    val visibility: Boolean,

    @SerializedName("customItem")
    val customItem: String?,

    @SerializedName("icon")
    val icon: String?,

    @SerializedName("color")
    val color: String?,

    @SerializedName("bgColor")
    val bgColor: String?,

    @SerializedName("regionId")
    val regionId: Int?,

    @SerializedName("showHeader")
    val showHeader: Boolean,

    @SerializedName("onlyLoggedIn")
    val onlyLoggedIn: Boolean,

    @SerializedName("onlyUnloggedIn")
    val onlyUnloggedIn: Boolean,

    @SerializedName("order")
    val order: Int,

    @SerializedName("hideImages")
    val hideImages: Int,

    @SerializedName("link")
    val link: String?,

    @SerializedName("loggedInLink")
    val loggedInLink: String?,

    @SerializedName("offlineLink")
    val offlineLink: String?,

    @SerializedName("externalLink")
    val externalLink: Boolean,

    @SerializedName("rssLink")
    val rssLink: String?,

    @SerializedName("rssMaxItems")
    val rssMaxItems: Int?,

    @SerializedName("css")
    val css: String?,

    @SerializedName("articles")
    val articles: ArrayList<Article>,

    @SerializedName("texts")
    val texts: ArrayList<Text>,

    @SerializedName("images")
    val images: ArrayList<Image>,

    @SerializedName("videos")
    val videos: ArrayList<Video>,

    @SerializedName("fields")
    val fields: ArrayList<Field>,

    @SerializedName("fieldItems")
    val fieldItems: ArrayList<FieldItem>,

    @SerializedName("programs")
    val programs: ArrayList<Program>,

    @SerializedName("email")
    val email: String?,

    @SerializedName("confirm")
    val confirm: String?,

    @SerializedName("gdprText")
    val gdprText: String?,

    @SerializedName("latitude")
    val latitude: String?,

    @SerializedName("longitude")
    val longitude: String?,

    @SerializedName("code")
    val code: String?,

    @SerializedName("pinCode")
    val pinCode: String?,

    @SerializedName("dialog")
    val dialog: String?,

    @SerializedName("favorites")
    var favorites: Boolean,

    @SerializedName("lockScroll")
    var lockScroll: Boolean,

    @SerializedName("advertisement")
    val advertisement: Advertisement?
): Serializable {
    // Builds a section showing one article: id, name, type, order and code are copied from the
    // article, while its content goes into texts, images, videos and programs, and articles stays
    // empty. For example, an article with id 5 and order 3 gives a section with id 5, order 3,
    // visibility true and hideImages 0. The list arguments are stored by reference, not copied, so
    // later changes the caller makes to them show up in the section.
    constructor(
            article: Article,
            showHeader: Boolean,
            link: String?,
            externalLink: Boolean,
            css: String?,
            articleTexts: ArrayList<Text>,
            articleImages: ArrayList<Image>,
            articleVideos: ArrayList<Video>,
            articlePrograms: ArrayList<Program>,
            favorites: Boolean,
            lockScroll: Boolean,
            advertisement: Advertisement?
    ) : this(
            id = article.id,
            name = article.name,
            type = article.type,
            visibility = true,
            customItem = null,
            icon = null,
            color = null,
            bgColor = null,
            regionId = null,
            showHeader = showHeader,
            onlyLoggedIn = false,
            onlyUnloggedIn = false,
            order = article.order,
            hideImages = 0,
            link = link,
            loggedInLink = null,
            offlineLink = null,
            externalLink = externalLink,
            rssMaxItems = null,
            rssLink = null,
            css = css,
            articles = arrayListOf(),
            texts = articleTexts,
            images = articleImages,
            videos = articleVideos,
            fields = arrayListOf(),
            fieldItems = arrayListOf(),
            programs = articlePrograms,
            email = null,
            confirm = null,
            gdprText = null,
            latitude = null,
            longitude = null,
            code = article.code,
            pinCode = null,
            dialog = null,
            favorites = favorites,
            lockScroll = lockScroll,
            advertisement = advertisement
    )

    // Builds a section listing several articles, with type fixed to "articles", showHeader true,
    // order 0, and favorites and lockScroll false. Fields, field items and programs get new empty
    // lists, and every link, RSS, form, location and advertisement value is null. As in the
    // single-article constructor, the given lists are kept as the same instances the caller
    // passed.
    constructor(
            id: Int,
            name: String,
            articles: ArrayList<Article>,
            articleTexts: ArrayList<Text>,
            articleImages: ArrayList<Image>,
            articleVideos: ArrayList<Video>
    ) : this(
            id = id,
            name = name,
            type = "articles",
            visibility = true,
            customItem = null,
            icon = null,
            color = null,
            bgColor = null,
            regionId = null,
            showHeader = true,
            onlyLoggedIn = false,
            onlyUnloggedIn = false,
            order = 0,
            hideImages = 0,
            link = null,
            loggedInLink = null,
            offlineLink = null,
            externalLink = false,
            rssMaxItems = null,
            rssLink = null,
            css = null,
            articles = articles,
            texts = articleTexts,
            images = articleImages,
            videos = articleVideos,
            fields = arrayListOf(),
            fieldItems = arrayListOf(),
            programs = arrayListOf(),
            email = null,
            confirm = null,
            gdprText = null,
            latitude = null,
            longitude = null,
            code = null,
            pinCode = null,
            dialog = null,
            favorites = false,
            lockScroll = false,
            advertisement = null
    )
}
