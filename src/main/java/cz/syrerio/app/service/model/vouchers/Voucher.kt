/*
 * Gson model of one voucher, with an integer id and an optional name, description, image and
 * validTo date, plus a confirmCodeUse flag.
 */
package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * Only id and confirmCodeUse are non-null types; every other field may be null when the JSON value
 * is null.
 */
data class Voucher (@SerializedName("id")
                    val id: Int,
                    @SerializedName("name")
                    val name: String?,
                    @SerializedName("description")
                    val description: String?,
                    @SerializedName("image")
                    val image: String?,
                    @SerializedName("validTo")
                    val validTo: Date?,
                    @SerializedName("confirmCodeUse")
                    val confirmCodeUse: Boolean) : Serializable
