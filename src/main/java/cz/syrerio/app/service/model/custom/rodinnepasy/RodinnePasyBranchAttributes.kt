/*
 * Holds a branch's address, contact, coordinates and discount details, all nullable, so a key
 * missing from the JSON leaves that field null.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * lat and lng are parsed as Floats, but percent_sale stays a String, so any numeric use of it
 * needs its own parsing.
 */
data class RodinnePasyBranchAttributes(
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
):Serializable
