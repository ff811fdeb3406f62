/*
 * Address, contact and discount details of one branch, mapped by Gson. Every field is nullable, so
 * a missing JSON key simply leaves null.
 */
package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * lat and lng are parsed as Float, while percentSale and textSale stay raw strings that callers
 * must parse themselves.
 */
data class RodinnePasyJmkBranchAttributes (
    @SerializedName("street_one")
    val streetOne: String?,
    @SerializedName("street_two")
    val streetTwo: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("post_code")
    val postCode: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("phone_number")
    val phoneNumber: String?,
    @SerializedName("web")
    val web: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("lat")
    val lat: Float?,
    @SerializedName("lng")
    val lng: Float?,
    @SerializedName("text_sale")
    val textSale: String?,
    @SerializedName("percent_sale")
    val percentSale: String?

) : Serializable
