package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A place that gives Senior Pas holders a discount. Gson fills the annotated fields; distance has
 * no JSON name and stays null until set after loading.
 */
data class SeniorPasBranch(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String?,
        @SerializedName("categoryId")
        val categoryId: String?,
        @SerializedName("districtId")
        val districtId: Int?,
        @SerializedName("address")
        val address: String?,
        @SerializedName("location")
        val location: SeniorPasLocation?,
        @SerializedName("discounts")
        val discounts: ArrayList<SeniorPasDiscount>?,
        var distance: Float? = null
) : Serializable
