/*
 * Gson-mapped user record whose SerializedName keys match the property names; id, email and active
 * are non-null, the rest optional. It extends Data, is Serializable, and can nest further AppUser
 * entries in nearbyUsers, so one user may carry a list of other users.
 */
package cz.syrerio.app.service.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppUser(
    @SerializedName("id")
    val id: Int,
    @SerializedName("email")
    val email: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("birthdate")
    val birthdate: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("currentLatitude")
    val currentLatitude: Float?,
    @SerializedName("currentLongitude")
    val currentLongitude: Float?,
    @SerializedName("distanceFromUser")
    val distanceFromUser: Int?,
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("nearbyUsers")
    val nearbyUsers: ArrayList<AppUser>?,
    @SerializedName("paymentLink")
    val paymentLink: String?
) : Data(), Serializable
