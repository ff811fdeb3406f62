/*
 * Describes one branch that Gson parses, with its address, contact and sale details nested in
 * attributes.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * distance has no SerializedName and is a mutable var that defaults to null, so code can set it
 * after parsing.
 */
data class RodinnePasyBranch(
    @SerializedName("id")
    val id: String,
    @SerializedName("attributes")
    val attributes: RodinnePasyBranchAttributes,
    @SerializedName("company_name")
    val companyName: String?,
    @SerializedName("category_id")
    val categoryId: String?,
    @SerializedName("district_id")
    val districtId: String?,
    var distance: Float? = null
):Serializable
