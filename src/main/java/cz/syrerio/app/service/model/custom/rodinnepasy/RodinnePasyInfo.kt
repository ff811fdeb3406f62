/*
 * Gson model carrying nullable region and category lists, plus a validTo date lacking a
 * SerializedName annotation.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName
import java.util.Date

data class RodinnePasyInfo(
        @SerializedName("regions") val regions: ArrayList<RodinnePasyRegion>?,
        @SerializedName("categories") val categories: ArrayList<RodinnePasyCategory>?,
        var validTo: Date?
)
