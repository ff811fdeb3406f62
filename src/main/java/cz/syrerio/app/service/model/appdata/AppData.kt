/*
 * Holds one app's configuration as received in JSON and read by Gson, with each property bound to
 * the key named in its SerializedName annotation. The primary constructor is what deserialization
 * and full construction fill. The id-only constructor builds a placeholder with fixed defaults,
 * and the copy constructor builds a new instance from an existing one. Both secondary constructors
 * pass every property by position to the primary one, so adding, removing or reordering a property
 * means updating both argument lists in the same order.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import cz.syrerio.app.service.model.AppUser
import cz.syrerio.app.service.model.Data

import java.io.Serializable

/**
 * As a data class, its equals, hashCode, toString and copy cover every primary-constructor
 * property, including id, and because id is a var, those use whatever id holds at the time of the
 * call. id carries no SerializedName, so Gson matches it by the field name itself.
 */
data class AppData(
        var id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("menuType") val menuType: Int,
        @SerializedName("menuColumns") val menuColumns: Int,
        @SerializedName("headerColor") val headerColor: String?,
        @SerializedName("headerTextColor") val headerTextColor: String?,
        @SerializedName("menuColor") val menuColor: String?,
        @SerializedName("menuTextColor") val menuTextColor: String?,
        @SerializedName("contentColor") val contentColor: String?,
        @SerializedName("contentTextColor") val contentTextColor: String?,
        @SerializedName("bgImage") val bgImage: String?,
        @SerializedName("menuHeaderImage") val menuHeaderImage: String?,
        @SerializedName("logo") val logo: String?,
        @SerializedName("onlyLogo") val onlyLogo: Boolean,
        @SerializedName("loadingImage") val loadingImage: String?,
        @SerializedName("vouchersUse") val vouchersUse: Boolean,
        @SerializedName("searchUse") val searchUse: Boolean,
        @SerializedName("keywordsUse") val keywordsUse: Boolean,
        @SerializedName("appShareUse") val appShareUse: Boolean,
        @SerializedName("googlePlayUrl") val googlePlayUrl: String?,
        @SerializedName("appStoreUrl") val appStoreUrl: String?,
        @SerializedName("photoReporterUse") val photoReporterUse: Boolean,
        @SerializedName("photoReporterEmail") val photoReporterEmail: String?,
        @SerializedName("collapsingHeader") val collapsingHeader: Boolean,
        @SerializedName("showAboutApp") val showAboutApp: Boolean,
        @SerializedName("showAdClose") val showAdClose: Boolean,
        @SerializedName("adMobEnabled") val adMobEnabled: Boolean,
        @SerializedName("androidAdUnitId") val androidAdUnitId: String?,
        @SerializedName("iosAdUnitId") val iosAdUnitId: String?,
        @SerializedName("loginUrls") val loginUrls: ArrayList<String>?,
        @SerializedName("fbLoginUrls") val fbLoginUrls: ArrayList<String>?,
        @SerializedName("customIntroPage") val customIntroPage: String?,
        @SerializedName("loginPage") val loginPage: Boolean,
        @SerializedName("loginMethods") val loginMethods: ArrayList<String>?,
        @SerializedName("loginText") val loginText: String?,
        @SerializedName("loginColor") val loginColor: String?,
        @SerializedName("registerText") val registerText: String?,
        @SerializedName("registerColor") val registerColor: String?,
        @SerializedName("accountDeletionEnabled") val accountDeletionEnabled: Boolean,
        @SerializedName("pinCode") val pinCode: String?,
        @SerializedName("favoritesType") val favoritesType: String?,
        @SerializedName("favoritesColor") val favoritesColor: String?,
        @SerializedName("regionNotificationsEnabled") val regionNotificationsEnabled: Boolean,
        @SerializedName("notificationRegions") val notificationRegions: ArrayList<NotificationRegion>?,
        @SerializedName("css") val css: String?,
        @SerializedName("dialog") val dialog: Dialog?,
        @SerializedName("advertisement") val advertisement: Advertisement?,
        @SerializedName("banners") val banners: ArrayList<Advertisement>?,
        @SerializedName("appUser") val appUser: AppUser?,
        @SerializedName("sections") val sections: ArrayList<Section>?
) : Serializable, Data() {
    // Produces an instance with only the id set: name is empty, menuType is 0, menuColumns is 1,
    // onlyLogo, showAboutApp and showAdClose are true, and sections is a new empty list. Every
    // other flag is false and every other nullable value is null. The arguments line up by
    // position; for example, the first true, after the nine nulls, lands on onlyLogo.
    constructor(id: Int) : this(id,
            "", 0, 1,
            null, null, null, null, null, null, null, null, null,
            true, null, false, false, false, false,
            null, null, false, null, false,
            true, true, false, null,
            null, null, null, null, false, null,
            null, null, null, null, false, null, null, null, false,
            null, null, null, null, null, null, ArrayList<Section>())

    // Copies property by property, but only the references. loginUrls, fbLoginUrls, loginMethods,
    // notificationRegions, banners, sections, dialog, advertisement and appUser are the same
    // objects as in the source, so a change made to one of those lists through either instance
    // shows up in both.
    constructor(appData: AppData) : this(
            appData.id,
            appData.name, appData.menuType, appData.menuColumns, appData.headerColor,
            appData.headerTextColor,
            appData.menuColor, appData.menuTextColor, appData.contentColor, appData.contentTextColor, appData.bgImage,
            appData.menuHeaderImage, appData.logo, appData.onlyLogo, appData.loadingImage, appData.vouchersUse,
            appData.searchUse, appData.keywordsUse, appData.appShareUse, appData.googlePlayUrl, appData.appStoreUrl,
            appData.photoReporterUse, appData.photoReporterEmail, appData.collapsingHeader, appData.showAboutApp,
            appData.showAdClose, appData.adMobEnabled, appData.androidAdUnitId, appData.iosAdUnitId,
            appData.loginUrls, appData.fbLoginUrls, appData.customIntroPage, appData.loginPage, appData.loginMethods,
            appData.loginText, appData.loginColor, appData.registerText, appData.registerColor,
            appData.accountDeletionEnabled,
            appData.pinCode, appData.favoritesType, appData.favoritesColor, appData.regionNotificationsEnabled,
            appData.notificationRegions, appData.css, appData.dialog, appData.advertisement, appData.banners,
            appData.appUser, appData.sections)
}
