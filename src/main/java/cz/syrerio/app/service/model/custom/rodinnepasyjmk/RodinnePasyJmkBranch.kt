/*
 * One branch parsed by Gson from snake_case JSON keys, with its address and contact details nested
 * in its attributes object.
 */
package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * distance has no annotation and defaults to null, so it stays null unless set after parsing.
 */
data class RodinnePasyJmkBranch (

    @SerializedName("id")
    val id: String,
    @SerializedName("attributes")
    val attributes: RodinnePasyJmkBranchAttributes,
    @SerializedName("company_name")
    val companyName: String?,
    @SerializedName("category_id")
    val categoryId: String?,
    @SerializedName("district_id")
    val districtId: String?,
    var distance: Float? = null

) : Serializable
